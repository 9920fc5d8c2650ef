package com.renrino.appviewer;

import android.content.DialogInterface;

/**
 * Turns a cancel of the progress dialog into task cancellation, which the download loop checks
 * after every read.
 */
class DownloadCancelListener implements DialogInterface.OnCancelListener  {
	final DownloadTask task;
	DownloadCancelListener(DownloadTask task)
	{
		this.task = task;
	}
	@Override
	public void onCancel(DialogInterface dialog) {			 
		 //Cancel the download when the dialog is cancelled
		 task.cancel(true);
	}
}
