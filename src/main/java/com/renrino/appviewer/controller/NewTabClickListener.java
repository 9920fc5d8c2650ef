/*
 * Click handler for opening a new tab. It keeps only its BrowserController, and every click adds
 * another object, so repeated clicks open several tabs.
 */
package com.renrino.appviewer.controller;

import android.view.View;

class NewTabClickListener implements View.OnClickListener {
    final BrowserController screen;

    NewTabClickListener(BrowserController screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        // Adds and activates a new browser object that has no parent object.
        this.screen.addAndActivateObject(null, true, false, null, false);
    }
}
