/*
 * Adds the active tab's page as a bookmark in the root folder "/" if its URL is not null and not
 * empty, then shows a short toast. If the page has no title, the URL is used as the title.
 */
package com.renrino.appviewer.controller;

import android.view.View;
import android.widget.Toast;

import com.renrino.appviewer.BookmarkData;
import com.renrino.appviewer.BookmarkListController;
import com.renrino.appviewer.BrowserObject;

class AddBookmarkClickListener implements View.OnClickListener {

    final BrowserController controller;

    AddBookmarkClickListener(BrowserController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        this.controller.hideMenus();
        if (this.controller.browserObjects.getActiveObject() != null) {
            BrowserObject activeObject = this.controller.browserObjects.getActiveObject();
            String currentUrl = activeObject.getWeburl();
            String currentTitle = activeObject.getWebtitle();
            if (currentUrl != null && !currentUrl.isEmpty()) {
                String title = currentTitle;
                // Only a null title falls back to the URL; an empty title is kept as it is.
                if (currentTitle == null) {
                    title = currentUrl;
                }
                BookmarkData data = new BookmarkData(currentUrl, title, false, "/");
                // The list controller is built for this one entry. Its items are refreshed, the
                // bookmark is added, then the list is saved, in that order, and only then does the
                // toast show.
                BookmarkListController cont = new BookmarkListController(this.controller, "/", data, this.controller.browserObjects.getActiveObject(), this.controller.getBrowserObjects(), this.controller.activity);
                cont.refreshItems();
                cont.addBookmark(title, currentUrl);
                cont.saveBookmarks();
                Toast.makeText(this.controller.activity, "Bookmark added", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
