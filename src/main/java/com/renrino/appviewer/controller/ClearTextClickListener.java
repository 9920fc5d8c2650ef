/*
 * Click handler holding only its BrowserController. Each click makes the same showKeyboardForUrl
 * call, whatever view was clicked.
 */
package com.renrino.appviewer.controller;

import android.view.View;

/**
 * When clicked, asks the screen to show the keyboard for URL entry.
 */
class ClearTextClickListener implements View.OnClickListener {
    final BrowserController screen;

    ClearTextClickListener(BrowserController screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        screen.showKeyboardForUrl();
    }
}
