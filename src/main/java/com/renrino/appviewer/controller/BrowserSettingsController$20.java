/*
 * Click listener for the "Default" button of the homepage editor. It stores null under
 * DEFAULT_HOMEPAGE, records a "defaultHomepage" analytics event and sets the Homepage user
 * dimension to "default".
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

import com.renrino.appviewer.utils.CommonUtils;

class  BrowserSettingsController$20
implements DialogInterface.OnClickListener
{
    final BrowserSettingsController controller;

    BrowserSettingsController$20(BrowserSettingsController controller) {
        this.controller = controller;
    }

    public void onClick(DialogInterface dialogInterface, int n) {
        CommonUtils.putStringSetting(CommonUtils.SettingNames.DEFAULT_HOMEPAGE, null);
        CommonUtils.trackEvent(CommonUtils.EventCategory.Settings, CommonUtils.EventAction.SetHomepage, "defaultHomepage");
        CommonUtils.setUserDimension(CommonUtils.UserDimension.Homepage, "default");
    }
}
