/*
 * Handles the confirm button of the flash keyboard explanation dialog: it records that the user
 * has seen it, then shows the flash keyboard through the owning listener's browser.
 */
package com.renrino.appviewer.controller;

import android.content.DialogInterface;

import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.CommonUtils.SettingNames;

class FlashKeyboardConfirmListener implements DialogInterface.OnClickListener
{  final KeyboardButtonListener owner;

  FlashKeyboardConfirmListener(KeyboardButtonListener listener){ owner = listener; }

  @Override
  public void onClick(DialogInterface dialog, int which)
  { AppUtils.setBooleanSetting(SettingNames.flashKeyboardPressed, true);
    owner.browser.showFlashKeyboard();
  }
  }
