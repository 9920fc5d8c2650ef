/*
 * Timer action that makes the house ad's close button visible. The null check on
 * closeAdButtonTimer lets it run even when that field has already been cleared. Setting the field
 * to null leaves the controller with no pending close-button timer.
 */
package com.renrino.appviewer.controller;

import android.view.View;

import com.renrino.appviewer.utils.AppUtils;

class HouseAdCloseButtonRunnable implements Runnable
{
    final BrowserController controller;
    
    HouseAdCloseButtonRunnable(final BrowserController controller) {
        this.controller = controller;
    }
    
    @Override
    public void run() {
        // Shows the close button, then stops and clears the timer so it does not fire again.
        this.controller.closeAdButton.setVisibility(View.VISIBLE);
        AppUtils.log("Close ad button set visible");
        if (this.controller.closeAdButtonTimer != null) {
            this.controller.closeAdButtonTimer.cancel();
            this.controller.closeAdButtonTimer = null;
        }
    }
}
