/*
 * Stores the color chosen in the picker dialog under the SETTINGS_COLORS setting. Cancelling
 * changes nothing, and the SettingsMenu passed in is not used.
 */
package com.renrino.appviewer.controller;

import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.CommonUtils;

class ColorPickerListener implements yuku.ambilwarna.AmbilWarnaDialog.OnAmbilWarnaListener {

    ColorPickerListener(final SettingsMenu menuController) {

    }

    @Override
    public void onOk(yuku.ambilwarna.AmbilWarnaDialog dialog, int color) {
        AppUtils.setIntSetting(CommonUtils.SettingNames.SETTINGS_COLORS, color);
    }

    @Override
    public void onCancel(yuku.ambilwarna.AmbilWarnaDialog dialog) {

    }
}
