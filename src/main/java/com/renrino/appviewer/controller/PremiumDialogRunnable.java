/*
 * Resets the toolbar and then shows a dialog saying fullscreen needs premium. The dialog offers an
 * upgrade or "maybe later" through two listeners, which reach the controller through this
 * runnable.
 */
package com.renrino.appviewer.controller;

import android.app.AlertDialog;

import com.renrino.photon.R;

class PremiumDialogRunnable implements Runnable {
    final BrowserController controller;

    PremiumDialogRunnable(BrowserController controller) {
        this.controller = controller;
    }

    public void run() {
        this.controller.resetToolbar(true);
        AlertDialog.Builder fullscreenDialog = new AlertDialog.Builder(this.controller.activity).setTitle(R.string.premium_required).setMessage(R.string.fullscreen_upgrade).setPositiveButton(R.string.upgrade, new FullscreenUpgradeListener(this)).setNegativeButton(R.string.maybe_later, new DeclineFullscreenBuyListener(this));
        // Showing is skipped while the activity is finishing, since its window may be going away.
        if (!this.controller.activity.isFinishing()) {
            fullscreenDialog.show();
        }
        // Escape is sent whenever connected, whether or not the dialog was shown.
        if (this.controller.flashBrowser.isConnected()) {
            this.controller.flashBrowser.pressEscape();
        }
    }
}
