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
     * While connected, the KeyEvent D-pad codes 21 left, 22 right, 19 up and 20 down become
     * sendArrowKey codes 1, 4, 2 and 3.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (this.controller.flashBrowser.isConnected()) {
            AppUtils.log("Keypressed " + keyCode);
            if (keyCode == 21) {
                AppUtils.log("Left arrow");
                this.controller.flashBrowser.sendArrowKey(1);
            } else if (keyCode == 22) {
                this.controller.flashBrowser.sendArrowKey(4);
            } else if (keyCode == 19) {
                this.controller.flashBrowser.sendArrowKey(2);
            } else if (keyCode == 20) {
                this.controller.flashBrowser.sendArrowKey(3);
            }
        }
        // Always returns false, so the key also goes on to default handling.
        return false;
    }
}
