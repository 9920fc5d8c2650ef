/*
 * Click handler that keeps only its BrowserController and ignores which view was clicked, so every
 * click makes the same tutorial call.
 */
package com.renrino.appviewer.controller;

import android.view.View;

class HelpNextClickListener implements View.OnClickListener {
    final BrowserController screen;

    HelpNextClickListener(BrowserController screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        // When clicked, passes true to showTutorialStep on the screen.
        this.screen.showTutorialStep(true);
    }
}
