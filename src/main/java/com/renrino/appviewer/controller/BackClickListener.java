/*
 * Click handler for a back control. It holds only its BrowserController and keeps no state between
 * clicks.
 */
package com.renrino.appviewer.controller;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    final BrowserController screen;

    BackClickListener(BrowserController screen) {
        this.screen = screen;
    }

    /**
     * Delegates to goBack. The clicked view is not used.
     */
    public void onClick(View view) {

        screen.goBack();
    }
}
