/*
 * Click handler that keeps only its BrowserController, so every click, including repeats, runs the
 * same closeAdAndHide call.
 */
package com.renrino.appviewer.controller;

import android.view.View;

/**
 * Calls closeAdAndHide for any click; the clicked view is not checked.
 */
class CloseAdClickListener implements View.OnClickListener {
    CloseAdClickListener(BrowserController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        this.owner.closeAdAndHide();
    }

    final BrowserController owner;
}
