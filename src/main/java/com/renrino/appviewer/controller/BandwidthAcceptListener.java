/*
 * Dialog button handler that starts the upgrade flow for the bandwidth setting, passing false and
 * the "BandwidthSetting" label to startUpgradeFlow.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

class BandwidthAcceptListener implements DialogInterface.OnClickListener {
    final SettingsMenu controller;

    BandwidthAcceptListener(final SettingsMenu controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        this.controller.startUpgradeFlow(false, "BandwidthSetting");
    }
}
