/*
 * Shares the active page's URL by email when clicked, after hiding the menus.
 */
package com.renrino.appviewer.controller;

import android.view.View;

import com.renrino.appviewer.BrowserObject;
import com.renrino.appviewer.utils.AppUtils;
import com.renrino.photon.R;

class EmailLinkClickListener implements View.OnClickListener {
    final BrowserController controller;

    EmailLinkClickListener(BrowserController controller) {
        this.controller = controller;
    }

    public void onClick(View v) {
        this.controller.hideMenus();
        if (this.controller.browserObjects.getActiveObject() != null) {
            String body;
            String subject;
            BrowserObject active = this.controller.browserObjects.getActiveObject();
            String webtitle = active.getWebtitle();
            String webUrl = active.getWeburl();
            // Nothing is sent when there is no active object or its URL is null or empty.
            if (webUrl != null && !webUrl.isEmpty()) {
                subject = "Sent via " + AppUtils.getResourceString(R.string.app_name) + " for Android<br/>";
                body = "Hi,<br/><br/>" + ("Check out this link: <br/>" + webUrl) + "<br/><br/>--------------<br/>";
                // The "Sent via" line built as subject is appended to the body rather than passed
                // on its own. The message therefore reads greeting, link, separator, that line,
                // then a fixed address, joined by HTML breaks.
                AppUtils.shareByEmail(this.controller.emailLink.getContext(), null, "Email this link", "", (body + subject) + "http://www.browser-maker.example</br>");
            }
        }
    }
}
