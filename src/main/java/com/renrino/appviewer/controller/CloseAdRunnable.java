package com.renrino.appviewer.controller;

import android.view.View;

import com.renrino.appviewer.utils.AppUtils;

class CloseAdRunnable implements Runnable
{
    final BrowserController controller;
    
    CloseAdRunnable(final BrowserController controller) {
        this.controller = controller;
    }
    
    @Override
    public void run() {
        // The timer is then stopped and cleared so the button is not shown again from it.
        this.controller.closeAdButton.setVisibility(View.VISIBLE);
        AppUtils.log("Close ad button set visible");
        if (this.controller.closeAdButtonTimer != null) {
            this.controller.closeAdButtonTimer.cancel();
            this.controller.closeAdButtonTimer = null;
        }
    }
}
