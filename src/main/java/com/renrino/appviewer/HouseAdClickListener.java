/*
 * Logs a click on the house ad and starts the settings menu's upgrade flow, passing false and the
 * source label "HouseAd".
 */
package com.renrino.appviewer;

import android.view.View;

import com.renrino.appviewer.utils.AppUtils;

class HouseAdClickListener implements View.OnClickListener
{
    final MainLayout layout;

    HouseAdClickListener(MainLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public void onClick(View view)
    {
        AppUtils.log("House Ads Clicked.");
        layout.controller.settingsMenu.startUpgradeFlow(false,"HouseAd");
    }
}
