/*
 * Handles the dialog's cancel button by dismissing the controller's current dialog without saving
 * anything.
 */
package com.renrino.appviewer;

import android.view.View;

class BookmarkCancelClickListener implements View.OnClickListener
{
    final BookmarkListController controller;

    BookmarkCancelClickListener(BookmarkListController controller)
    {
        this.controller = controller;
    }

    @Override
    public void onClick(
        View view)
    {
        controller.dialog.dismiss();
    }
}
