package com.renrino.appviewer.controller;

import android.view.View;

class NavigationClickListener implements View.OnClickListener {
    final BrowserController controller;

    NavigationClickListener(final BrowserController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(final View view) {
        // The click is forwarded to goForward. The clicked view is not used.
        this.controller.goForward();
    }
}
