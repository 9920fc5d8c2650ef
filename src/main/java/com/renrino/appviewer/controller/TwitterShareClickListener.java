/*
 * Shares the active tab's URL as a tweet: it builds a twitter.com intent URL with a fixed text and
 * the page URL, both URL-encoded, and opens it, preferring an installed app whose package starts
 * with com.twitter. Menus are hidden first; no active tab or an empty URL ends the click there.
 */
package com.renrino.appviewer.controller;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.renrino.appviewer.BrowserObject;

import java.net.URLEncoder;
import java.util.List;

class TwitterShareClickListener implements View.OnClickListener {
    final BrowserController controller;

    TwitterShareClickListener(BrowserController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        this.controller.hideMenus();
        if (controller.browserObjects.getActiveObject() == null) {
            return;
        }
        BrowserObject active = controller.browserObjects.getActiveObject();
        active.getWebtitle();
        String url = active.getWeburl();
        if (url == null || url.isEmpty()) {
            return;
        }

        // Any exception, such as no app able to open the link, is caught and the click ends
        // quietly.
        try {
            String urlString = String.format("https://twitter.com/intent/tweet?text=%s&url=%s", URLEncoder.encode("Check this out - ", "UTF-8"), URLEncoder.encode(url, "UTF-8"));
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));

            final PackageManager pm = controller.activity.getPackageManager();
            final List<ResolveInfo> activityList = pm.queryIntentActivities(intent, 0);

            // If several packages match, the last one listed wins; with none, the system picks any
            // handler, such as a browser.
            for (final ResolveInfo app : activityList) {
                if (app.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
                    intent.setPackage(app.activityInfo.packageName);
                }
            }

            controller.activity.startActivity(intent);
        }
        catch (Exception e){
        }
    }
}
