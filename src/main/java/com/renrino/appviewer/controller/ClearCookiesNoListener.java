/*
 * Handler that only cancels the dialog. The BookmarkController argument is not stored, and no
 * cookies are touched.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

/**
 * Cancels the dialog. It serves as the No button of the clear-cookies prompt.
 */
class ClearCookiesNoListener implements DialogInterface.OnClickListener {
    ClearCookiesNoListener(BookmarkController controller) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
