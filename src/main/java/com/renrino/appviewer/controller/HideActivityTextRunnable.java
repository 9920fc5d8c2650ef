/*
 * Posted task that hides the controller's activityText. It reads the field when it runs, so
 * activityText must be set by then.
 */
package com.renrino.appviewer.controller;

import android.view.View;

/**
 * Hides the activity text. INVISIBLE keeps the view's layout space.
 */
class HideActivityTextRunnable implements Runnable {
    final BrowserController controller;

    HideActivityTextRunnable(BrowserController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.activityText.setVisibility(View.INVISIBLE);
    }
}
