/*
 * Handles the add button of the bookmark dialog: it reads the title and URL fields from the
 * controller's current dialog, passes them to addBookmark, then dismisses the dialog. The
 * controller's dialog must already be set by showAddDialog.
 */
package com.renrino.appviewer;

import android.view.View;
import android.widget.EditText;

import com.renrino.photon.R;

class BookmarkAddClickListener implements View.OnClickListener
{
    final BookmarkListController controller;

    BookmarkAddClickListener(BookmarkListController controller)
    {
        this.controller = controller;
    }

    @Override
    public void onClick(
        View view)
    {
        EditText etitle = (EditText)controller.dialog.findViewById(R.id.bookmarktitle);
        EditText eurl = (EditText)controller.dialog.findViewById(R.id.bookmarkurl);
        controller.addBookmark(etitle.getText().toString(),eurl.getText().toString());
        controller.dialog.dismiss();
    }
}
