/*
 * Translates D-pad presses on a view into arrow-key commands for the connected flash browser.
 */
package com.renrino.appviewer.controller;

import android.view.KeyEvent;
import android.view.View;

import com.renrino.appviewer.utils.AppUtils;

class RemoteKeyListener implements View.OnKeyListener {
    final BrowserController controller;

    RemoteKeyListener(BrowserController controller) {
        this.controller = controller;
    }

    /**
     * While connected, the D-pad keys left, right, up and down become sendArrowKey codes 1, 4, 2
     * and 3.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Other keys, and every key while disconnected, send nothing. The event's action is not
        // checked, so both the key-down and the key-up of one press send the code.
        if (this.controller.flashBrowser.isConnected()) {
            AppUtils.log("Keypressed " + keyCode);
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                AppUtils.log("Left arrow");
                this.controller.flashBrowser.sendArrowKey(1);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                this.controller.flashBrowser.sendArrowKey(4);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                this.controller.flashBrowser.sendArrowKey(2);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                this.controller.flashBrowser.sendArrowKey(3);
            }
        }
        // Returning false never consumes the event, so the view's normal key handling still runs.
        return false;
    }
}
