/*
 * Shows a non-cancelable alert whose text is the message without its first two characters, with a
 * dismiss button that cancels it.
 */
package com.renrino.remote;

import android.app.AlertDialog;

import com.renrino.photon.R;

class ErrorDialogTask implements Runnable {
	final RemoteConnection connection;
	final String message;

	ErrorDialogTask(RemoteConnection remoteConnection, String message) {
		connection = remoteConnection;
		this.message = message;
	}

	@Override
	public void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				connection.getContext());
		// A message shorter than two characters makes substring throw.
		builder.setMessage(message.substring(2))
				.setCancelable(false)
				.setNegativeButton(R.string.dismiss,
						new CancelClickListener(this));

		AlertDialog alert = builder.create();
		alert.show();
	}
}
