/*
 * Click handler for the house ad. It logs the click and opens the upgrade flow through the
 * settings menu with the "HouseAd" label.
 */
package com.renrino.appviewer.controller;

import android.view.View;

import com.renrino.appviewer.utils.AppUtils;

class HouseAdClickListener implements View.OnClickListener {
    final BrowserController controller;

    HouseAdClickListener(final BrowserController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(final View view) {
        AppUtils.log("House Ads Clicked.");
        this.controller.settingsMenu.startUpgradeFlow(false, "HouseAd");
    }
}
