package com.renrino.appviewer.controller;

import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.CommonUtils;

class ColorPickerListener implements yuku.ambilwarna.g {

    ColorPickerListener(final SettingsMenu menuController) {

    }

    /**
     * Stores the chosen color in SETTINGS_COLORS.
     */
    @Override
    public void a(yuku.ambilwarna.h dialog, int color) {
        AppUtils.setIntSetting(CommonUtils.SettingNames.SETTINGS_COLORS, color);
    }

    /**
     * Does nothing.
     */
    @Override
    public void a(yuku.ambilwarna.h dialog) {

    }
}
