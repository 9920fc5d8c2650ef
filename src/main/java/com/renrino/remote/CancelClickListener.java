/*
 * Dismiss-button handler that cancels the dialog; the dialog task passed to the constructor is
 * ignored.
 */
package com.renrino.remote;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	CancelClickListener(final ErrorDialogTask dialogTask) {

	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
