/*
 * Records a Commerce BuyShowMessageCancel analytics event with the label given at construction;
 * the SettingsMenu argument is not kept.
 */
package com.renrino.appviewer.controller;

import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.CommonUtils;

class BuyCancelEventRunnable implements Runnable {
    final String eventLabel;

    BuyCancelEventRunnable(SettingsMenu menuController, String eventLabel) {
        this.eventLabel = eventLabel;
    }

    public void run() {
        AppUtils.trackEvent(CommonUtils.EventCategory.Commerce, CommonUtils.EventAction.BuyShowMessageCancel, eventLabel);
    }
}
