/*
 * Dialog button handler that starts the upgrade flow for the ad-blocking feature, passing false
 * and the "AdBlock" label to startUpgradeFlow.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

class AdBlockAcceptListener implements DialogInterface.OnClickListener {
    final SettingsMenu controller;

    AdBlockAcceptListener(final SettingsMenu controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        this.controller.startUpgradeFlow(false, "AdBlock");
    }
}
