/*
 * Posted task that works directly on the controller's fields when it runs.
 */
package com.renrino.appviewer.controller;

/**
 * Posted task that shows the upgrade dialog when it runs.
 */
class ShowUpgradeDialogRunnable implements Runnable {
    final BrowserController controller;

    ShowUpgradeDialogRunnable(BrowserController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // Clears the pending flash config request before the dialog, as FlashConfigRetryRunnable
        // also does before it acts.
        this.controller.flashConfigRequest = null;
        this.controller.showUpgradeDialog();
    }
}
