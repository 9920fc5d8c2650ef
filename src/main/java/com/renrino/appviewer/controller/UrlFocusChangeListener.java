/*
 * Switches the toolbar between browsing and editing layouts as the URL field loses or gains focus.
 * Losing focus shows the toolbar buttons, hides the clear button and centres the text; gaining
 * focus reverses this, left-aligns the text and closes menus. The ellipsis and text size change is
 * posted to the controller's handler rather than made at once.
 */
package com.renrino.appviewer.controller;

import android.view.Gravity;
import android.view.View;

class UrlFocusChangeListener implements View.OnFocusChangeListener {
    final BrowserController controller;

    UrlFocusChangeListener(BrowserController controller) {
        this.controller = controller;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            this.controller.clearTextButton.setVisibility(View.GONE);
            this.controller.loveButton.setVisibility(View.VISIBLE);
            this.controller.backButton.setVisibility(View.VISIBLE);
            this.controller.forwardButton.setVisibility(View.VISIBLE);
            this.controller.refreshStopLayout.setVisibility(View.VISIBLE);
            this.controller.flashGlobeLayout.setVisibility(View.VISIBLE);
            this.controller.settingsButton.setVisibility(View.VISIBLE);
            this.controller.urlText.setGravity(Gravity.CENTER);
            // Posted, so it runs after this callback returns and after other work already queued
            // on that handler.
            this.controller.handler.post(new MiddleEllipsisRunnable(this));
        } else {
            this.controller.clearTextButton.setVisibility(View.VISIBLE);
            this.controller.loveButton.setVisibility(View.GONE);
            this.controller.backButton.setVisibility(View.GONE);
            this.controller.forwardButton.setVisibility(View.GONE);
            this.controller.refreshStopLayout.setVisibility(View.GONE);
            this.controller.flashGlobeLayout.setVisibility(View.GONE);
            this.controller.settingsButton.setVisibility(View.GONE);
            this.controller.urlText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            this.controller.handler.post(new ResetEllipsisRunnable(this));
            this.controller.hideMenus();
        }
    }
}
