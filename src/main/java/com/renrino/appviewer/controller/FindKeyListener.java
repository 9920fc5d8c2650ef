/*
 * Key listener on the find text field. On Enter it takes focus from the search bar, highlights
 * every match of the typed text in the active browser, and marks WebView's find UI as up.
 */
package com.renrino.appviewer.controller;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

class FindKeyListener implements View.OnKeyListener {
    final BrowserController controller;
    final EditText findText;

    FindKeyListener(final BrowserController controller, final EditText findText) {
        this.controller = controller;
        this.findText = findText;
    }

    @Override
    public boolean onKey(final View view, final int keyCode, final KeyEvent keyEvent) {
        // The search runs once per Enter press and not again on release.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            this.controller.textSearchLayout.clearFocus();
            this.controller.browserObjects.getActiveObject().getBrowser().findAll(this.findText.getText().toString());
            try {
                // The reflective call's failures are swallowed, so the matches found by findAll
                // stay highlighted.
                WebView.class.getMethod("setFindIsUp", Boolean.TYPE).invoke(this.controller.browserObjects.getActiveObject().getBrowser(), true);
            }
            catch (Throwable t) {}
        }
        // Returning false leaves the event unconsumed, so the field and any other handlers still
        // receive the key.
        return false;
    }
}
