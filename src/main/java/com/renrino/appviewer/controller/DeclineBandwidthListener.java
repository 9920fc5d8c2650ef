/*
 * Dialog button handler that only records an analytics event when the user declines to buy the
 * bandwidth setting: category Commerce, action DeclineBuy, label "BandwidthSetting".
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.CommonUtils;
import com.renrino.appviewer.utils.CommonUtils.EventAction;
import com.renrino.appviewer.utils.CommonUtils.EventCategory;

class DeclineBandwidthListener implements DialogInterface.OnClickListener {
    DeclineBandwidthListener(final SettingsMenu settingsMenu) {
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        // The label matches the one BandwidthAcceptListener passes to startUpgradeFlow.
        AppUtils.trackEvent(CommonUtils.EventCategory.Commerce, CommonUtils.EventAction.DeclineBuy, "BandwidthSetting");
    }
}
