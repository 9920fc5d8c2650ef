package com.renrino.appviewer.controller;

import android.view.View;

class HandlerClickListener implements View.OnClickListener {

    final BrowserController screen;

    HandlerClickListener(BrowserController screen) {
        this.screen = screen;
    }

    /**
     * Delegates to goBack. The clicked view is not used.
     */
    public void onClick(View view) {

        screen.goBack();
    }
}
