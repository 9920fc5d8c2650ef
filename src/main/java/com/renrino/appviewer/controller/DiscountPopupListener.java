/*
 * Dialog button listener that starts the settings menu's upgrade flow with true and the source
 * label DiscountPopup.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

class DiscountPopupListener implements DialogInterface.OnClickListener {
    final BrowserController screen;

    DiscountPopupListener(BrowserController screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.screen.settingsMenu.startUpgradeFlow(true, "DiscountPopup");
    }
}
