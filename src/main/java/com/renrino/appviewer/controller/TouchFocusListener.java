/*
 * On any touch of the view, clears focus from the URL field and closes the menus. It returns false
 * so the touch is not consumed and the view still handles it.
 */
package com.renrino.appviewer.controller;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class TouchFocusListener implements View.OnTouchListener {
    final BrowserController screen;

    TouchFocusListener(BrowserController screen) {
        this.screen = screen;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (this.screen.urlText.isFocused()) {
            this.screen.urlText.clearFocus();
        }
        this.screen.hideMenus();
        return false;
    }
}
