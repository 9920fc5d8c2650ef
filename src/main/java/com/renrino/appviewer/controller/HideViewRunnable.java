package com.renrino.appviewer.controller;

import android.view.View;

/**
 * Hides the activity text. INVISIBLE keeps the view's layout space.
 */
class HideViewRunnable implements Runnable {
    final BrowserController controller;

    HideViewRunnable(BrowserController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.activityText.setVisibility(View.INVISIBLE);
    }
}
