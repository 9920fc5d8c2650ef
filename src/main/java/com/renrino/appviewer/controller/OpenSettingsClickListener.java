package com.renrino.appviewer.controller;

import android.view.View;

class OpenSettingsClickListener implements View.OnClickListener {
    final BrowserController controller;

    OpenSettingsClickListener(final BrowserController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(final View view) {
        // The click triggers reload2 on the controller. The view argument is unused.
        this.controller.reload2();
    }
}
