/*
 * Resets the homepage choice on click: stores null under the DEFAULT_HOMEPAGE setting, records a
 * Settings SetHomepage event labelled "defaultHomepage" and sets the Homepage user dimension to
 * "default". The SettingsMenu argument is not kept.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.CommonUtils;
import com.renrino.appviewer.utils.CommonUtils.EventAction;
import com.renrino.appviewer.utils.CommonUtils.EventCategory;
import com.renrino.appviewer.utils.CommonUtils.SettingNames;
import com.renrino.appviewer.utils.CommonUtils.UserDimension;

class HomepageDefaultListener implements DialogInterface.OnClickListener {
    HomepageDefaultListener(SettingsMenu controller) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppUtils.setStringSetting(CommonUtils.SettingNames.DEFAULT_HOMEPAGE, null);
        AppUtils.trackEvent(CommonUtils.EventCategory.Settings, CommonUtils.EventAction.SetHomepage, "defaultHomepage");
        AppUtils.setUserDimension(CommonUtils.UserDimension.Homepage, "default");
    }
}
