/*
 * Click handler holding only its BrowserController. All stopping work, including what happens with
 * no active tab, is left to stopActiveLoading.
 */
package com.renrino.appviewer.controller;

import android.view.View;

class StopClickListener implements View.OnClickListener {
    final BrowserController controller;

    StopClickListener(final BrowserController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(final View view) {
        // The stop button's click stops the active tab's loading. The view argument is unused.
        this.controller.stopActiveLoading();
    }
}
