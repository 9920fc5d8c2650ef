/*
 * Dialog button listener that sets historyShortcutUsed to true to record that the history shortcut
 * was used, then opens the history list through the settings menu's browser.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.CommonUtils;

class HistoryShortcutDialogListener implements DialogInterface.OnClickListener {

    final SettingsMenu menuController;

    HistoryShortcutDialogListener(SettingsMenu menuController) {
        this.menuController = menuController;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        AppUtils.setBooleanSetting(CommonUtils.SettingNames.historyShortcutUsed, true);
        this.menuController.browser.showHistoryList();
    }
}
