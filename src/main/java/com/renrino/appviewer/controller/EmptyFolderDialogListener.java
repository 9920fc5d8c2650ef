/*
 * A no-op Cancel handler for the new-folder dialog; the click only closes it, and the argument is
 * ignored.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

class EmptyFolderDialogListener implements DialogInterface.OnClickListener {
    EmptyFolderDialogListener(BookmarkController bookmarks) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
