/*
 * Counts down on a button. Each run shows the seconds left after the base text, and at zero it
 * restores the button and stops the controller's continue-ads timer.
 */
package com.renrino.appviewer.controller;

import android.widget.Button;

import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.CommonUtils;
import com.renrino.appviewer.utils.CommonUtils.SettingNames;

class AdCountdownTask implements Runnable
{
    final BrowserController controller;
    final Button button;
    final String baseText;
    int secondsLeft;
    
    AdCountdownTask(final BrowserController controller, final Button button, final String baseText) {
        this.controller = controller;
        this.button = button;
        this.baseText = baseText;
        // The starting count comes from the continueAdsSeconds setting, or 10 when it is unset.
        this.secondsLeft = AppUtils.getIntSetting(CommonUtils.SettingNames.continueAdsSeconds, 10);
    }
    
    @Override
    public void run() {
        if (this.secondsLeft == 0) {
            this.button.setEnabled(true);
            this.button.setText(this.baseText);
            this.controller.continueAdsTimer.cancel();
            this.controller.continueAdsTimer = null;
            return;
        }
        // The count drops before it is shown, so a start of 10 first shows "in (9s)". The run
        // after "in (0s)" re-enables the button.
        --this.secondsLeft;
        this.button.setText(this.baseText + " in (" + this.secondsLeft + "s)");
    }
}
