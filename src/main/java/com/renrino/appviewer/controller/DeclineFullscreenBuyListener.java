/*
 * Records a Commerce DeclineBuy tracking event labelled "Fullscreen" when its dialog button is
 * clicked; the PremiumDialogRunnable given to the constructor is not kept.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.CommonUtils;
import com.renrino.appviewer.utils.CommonUtils.EventAction;
import com.renrino.appviewer.utils.CommonUtils.EventCategory;

class DeclineFullscreenBuyListener implements DialogInterface.OnClickListener {
    DeclineFullscreenBuyListener(PremiumDialogRunnable runnable) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppUtils.trackEvent(CommonUtils.EventCategory.Commerce, CommonUtils.EventAction.DeclineBuy, "Fullscreen");
    }
}
