/*
 * Click handler for the keyboard button. It logs the click, then toggles the flash keyboard
 * directly when the user has already confirmed the explanation or the build is not for the Google
 * Play store. Otherwise it first shows an explanation dialog, whose button
 * (FlashKeyboardConfirmListener) saves the setting and then shows the keyboard.
 */
package com.renrino.appviewer.controller;

import android.app.AlertDialog;
import android.view.View;

import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.CommonUtils.EventAction;
import com.renrino.appviewer.utils.CommonUtils.EventCategory;
import com.renrino.appviewer.utils.CommonUtils.StoreTypes;

class KeyboardButtonListener implements View.OnClickListener
{	final BrowserController browser;

    KeyboardButtonListener(BrowserController controller){ browser = controller; }
	
    @Override
    public void onClick(View v)
    {
        AppUtils.trackEvent(EventCategory.UI, EventAction.Click, "KeyboardButton");
      // Non-Google-Play builds always skip the explanation and go straight to the keyboard.
      if(browser.isFlashKeyboardPressed() || AppUtils.getStoreType()!=StoreTypes.GOOGLEPLAY) browser.showFlashKeyboard();
      else
      { AlertDialog.Builder builder = new AlertDialog.Builder(browser.activity)
        .setTitle("Toggle Keyboard")
        .setMessage("When you are in flash mode, you can show or hide the keyboard manually by pressing this button or tapping on the screen with two fingers.")
        .setPositiveButton("Dismiss", new FlashKeyboardConfirmListener(this));
        // A dialog is not attached to an activity that is finishing; in that case the click does
        // nothing beyond the logged event.
        if(!browser.activity.isFinishing())  builder.show();
      }
    }
}
