/*
 * OK handler for the new-folder dialog: it reads the EditText's text at click time, not when
 * built, and passes it untrimmed to BookmarkController.addFolder, even if empty.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;
import android.widget.EditText;

class FolderNameConfirmListener implements DialogInterface.OnClickListener {
    final BookmarkController bookmarks;
    final EditText nameInput;

    FolderNameConfirmListener(BookmarkController bookmarks, EditText nameInput) {
        this.bookmarks = bookmarks;
        this.nameInput = nameInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String newName = this.nameInput.getText().toString();
        this.bookmarks.addFolder(newName);
    }
}
