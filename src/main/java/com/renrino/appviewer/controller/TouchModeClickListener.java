/*
 * Handles the touch-mode button. The mouse mode is cycled at once when isMouseModePressed is true
 * or the build is not for Google Play. Otherwise the mouse-mode instructions appear first, and
 * their Dismiss button sets mouseModePressed and then cycles the mode.
 */
package com.renrino.appviewer.controller;

import android.app.AlertDialog;
import android.view.View;

import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.CommonUtils;
import com.renrino.appviewer.utils.CommonUtils.StoreTypes;
import com.renrino.photon.R;

class TouchModeClickListener implements View.OnClickListener {
    TouchModeClickListener(BrowserController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {

        if (owner.isMouseModePressed() || AppUtils.getStoreType() != CommonUtils.StoreTypes.GOOGLEPLAY) {
            owner.cycleMouseMode();
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(owner.activity)
                    .setTitle("Touch Mode")
                    .setMessage(AppUtils.getResourceString(R.string.mouse_mode_instructions))
                    .setPositiveButton("Dismiss", new MouseModeDialogListener(this));

            // On a finishing activity no dialog appears, so the mode is not changed on this click.
            if (this.owner.activity.isFinishing() == false)
                alert.show();
        }
        return;
    }

    final BrowserController owner;
}
