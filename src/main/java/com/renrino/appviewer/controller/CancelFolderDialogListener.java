package com.renrino.appviewer.controller;

import android.content.DialogInterface;

/**
 * Cancels the dialog. It serves as the No button of the clear-cookies prompt.
 */
class CancelFolderDialogListener implements DialogInterface.OnClickListener {
    CancelFolderDialogListener(BookmarkController controller) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
