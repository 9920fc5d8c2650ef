/*
 * Key listener that sends a back key press to the remote flash browser as a press and then a
 * release of character 0x7F, and logs each press.
 */
package com.renrino.appviewer.controller;

import android.view.KeyEvent;

import com.renrino.appviewer.KeyEventListener;
import com.renrino.appviewer.utils.AppUtils;

class BackKeyListener implements KeyEventListener {
    final BrowserController controller;

    BackKeyListener(final BrowserController controller) {
        this.controller = controller;
    }

    @Override
    public void onKeyEvent(final KeyEvent keyEvent) {
        AppUtils.log("Back key pressed");
        // While disconnected nothing is sent, but the press is still logged.
        if (this.controller.flashBrowser.isConnected()) {
            this.controller.flashBrowser.sendKey('\u007f', true);
            this.controller.flashBrowser.sendKey('\u007f', false);
        }
    }
}
