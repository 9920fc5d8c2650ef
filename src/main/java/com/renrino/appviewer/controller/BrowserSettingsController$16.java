/*
 * Click listener for "maybe later" on the homepage premium prompt. It only records a Commerce
 * DeclineBuy analytics event with source "SetHomepage" and changes no setting.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

import com.renrino.appviewer.utils.CommonUtils;

class  BrowserSettingsController$16
implements DialogInterface.OnClickListener
{
    final BrowserSettingsController controller;

    BrowserSettingsController$16(BrowserSettingsController controller) {
        this.controller = controller;
    }

    public void onClick(DialogInterface dialogInterface, int n) {
        CommonUtils.trackEvent(CommonUtils.EventCategory.Commerce, CommonUtils.EventAction.DeclineBuy, "SetHomepage");
    }
}
