/*
 * Forwards edits in a text field to the connected flash browser as key presses. Each character
 * goes out as a press then a release, sendKey with true then false. Nothing is sent while
 * disconnected, and the before and after callbacks do nothing.
 */
package com.renrino.appviewer.controller;

import android.text.Editable;
import android.text.TextWatcher;

import com.renrino.appviewer.utils.AppUtils;

class KeyboardTextWatcher implements TextWatcher {
    final BrowserController controller;

    KeyboardTextWatcher(BrowserController controller) {
        this.controller = controller;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (this.controller.flashBrowser.isConnected()) {
            AppUtils.log("Keyboard press:" + s + " Start:" + start + "  Before:" + before + " Count:" + count);
            // A change that removes exactly one character sends a delete (char 127) first. Any
            // characters inserted by the same change follow it.
            if (before == 1) {
                AppUtils.log("Back key pressed");
                this.controller.flashBrowser.sendKey((char) 127, true);
                this.controller.flashBrowser.sendKey((char) 127, false);
            }
            if (s != null) {
                // Only the inserted range, from start up to start+count-1 of the new text, is
                // sent, so text already in the field is not sent again.
                for (int i = start; i < start + count; i++) {
                    char c = s.charAt(i);
                    // A newline is sent as a carriage return.
                    if (c == '\n') {
                        this.controller.flashBrowser.sendKey('\r', true);
                        this.controller.flashBrowser.sendKey('\r', false);
                    } else {
                        AppUtils.log("Keyboard press:" + c);
                        this.controller.flashBrowser.sendKey(c, true);
                        this.controller.flashBrowser.sendKey(c, false);
                    }
                }
            }
        }
    }

    public void afterTextChanged(Editable s) {
    }
}
