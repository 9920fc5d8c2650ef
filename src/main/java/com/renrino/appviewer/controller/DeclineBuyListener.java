package com.renrino.appviewer.controller;

import android.content.DialogInterface;

import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.CommonUtils;
import com.renrino.appviewer.utils.CommonUtils.EventAction;
import com.renrino.appviewer.utils.CommonUtils.EventCategory;
import com.renrino.appviewer.utils.CommonUtils.SettingNames;

/**
 * Decline handler for the buy prompt. A non-null wallUrl means the promo variant; null means the
 * ads variant.
 */
class DeclineBuyListener implements DialogInterface.OnClickListener {
    final BrowserController controller;
    final  String wallUrl;
    final int messageCounter;

    DeclineBuyListener(BrowserController controller, String wallUrl, int messageCounter) {
        this.controller = controller;
        this.wallUrl = wallUrl;
        this.messageCounter = messageCounter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.wallUrl != null) {
            AppUtils.trackEvent(CommonUtils.EventCategory.Commerce, CommonUtils.EventAction.DeclineBuy, "Promo");
        }
        else {
            AppUtils.trackEvent(CommonUtils.EventCategory.Commerce, CommonUtils.EventAction.DeclineBuy, "Ads");
            // Only the ads path bumps the stored counter (messageCounter 2 stores 3) and then calls
            // checkUpdateAndStart. The promo path does neither.
            AppUtils.setIntSetting(CommonUtils.SettingNames.upgradeMessageCounter, messageCounter + 1);
            this.controller.checkUpdateAndStart();
        }
    }
}
