/*
 * Answers an HTTP authentication request with the user name and password typed into the dialog's
 * txtUsername and txtPassword fields.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.widget.EditText;

import com.renrino.photon.R;

class HttpAuthLoginDialogListener implements DialogInterface.OnClickListener {
    final View dialogView;
    final HttpAuthHandler authHandler;

    HttpAuthLoginDialogListener(BrowserPageClient parent, View view, HttpAuthHandler handler) {
        this.dialogView = view;
        this.authHandler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The fields are read when the button is pressed, from the dialog view kept by the
        // constructor, so empty fields are sent as empty strings.
        EditText authUser = this.dialogView.findViewById(R.id.txtUsername);
        EditText authPass = this.dialogView.findViewById(R.id.txtPassword);
        this.authHandler.proceed(authUser.getText().toString(), authPass.getText().toString());
    }
}
