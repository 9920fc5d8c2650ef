/*
 * Click handler holding only its BrowserController. It keeps no state, so each click makes a
 * separate showSettings call.
 */
package com.renrino.appviewer.controller;

import android.view.View;

class SettingsClickListener implements View.OnClickListener {
    final BrowserController controller;

    SettingsClickListener(final BrowserController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(final View view) {
        // The click opens settings via showSettings. The view argument is unused.
        this.controller.showSettings();
    }
}
