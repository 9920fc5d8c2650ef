/*
 * Offers the active tab's URL to other apps through a system chooser, after first closing the
 * screen's menus.
 */
package com.renrino.appviewer.controller;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.renrino.appviewer.BrowserObject;

class OpenExternalLinkClickListener implements View.OnClickListener {

    final BrowserController screen;

    OpenExternalLinkClickListener(BrowserController controller) {
        this.screen = controller;
    }

    public void onClick(View v){
        this.screen.hideMenus();

        if (this.screen.browserObjects.getActiveObject() != null)
        {
            BrowserObject activeObject = this.screen.browserObjects.getActiveObject();
            String currentUrl = activeObject.getWeburl();

            // Null or empty URLs are skipped. Any exception from parsing or launching is caught
            // and dropped, so a failed attempt shows nothing to the user.
            if (currentUrl != null && !currentUrl.isEmpty())
            {
                try {
                    Uri webpage = Uri.parse(currentUrl);

                    Intent myIntent = new Intent(Intent.ACTION_VIEW);
                    myIntent.setData(webpage);

                    Intent chooserIntent = Intent.createChooser(myIntent, "Select an app to open this link");
                    // The chooser is started only if resolveActivity finds an activity to handle
                    // it; otherwise the click does nothing.
                    if (chooserIntent.resolveActivity(this.screen.activity.getPackageManager()) != null) {
                        this.screen.activity.startActivity(chooserIntent);
                    }
                }
                catch (Exception ignored)
                {}
            }
        }
    }
}
