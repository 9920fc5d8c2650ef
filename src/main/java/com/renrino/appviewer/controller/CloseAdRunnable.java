package com.renrino.appviewer.controller;

import com.renrino.appviewer.utils.AppUtils;

class CloseAdRunnable implements Runnable
{
    final BrowserController controller;
    
    CloseAdRunnable(final BrowserController controller) {
        this.controller = controller;
    }
    
    @Override
    public void run() {
        // 0 is View.VISIBLE. The timer is then stopped and cleared so the button is not shown
        // again from it.
        this.controller.closeAdButton.setVisibility(0);
        AppUtils.log("Close ad button set visible");
        if (this.controller.closeAdButtonTimer != null) {
            this.controller.closeAdButtonTimer.cancel();
            this.controller.closeAdButtonTimer = null;
        }
    }
}
