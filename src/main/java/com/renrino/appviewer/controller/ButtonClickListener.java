package com.renrino.appviewer.controller;

import android.view.View;

/**
 * Calls closeAdAndHide for any click; the clicked view is not checked.
 */
class ButtonClickListener implements View.OnClickListener {
    ButtonClickListener(BrowserController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        this.owner.closeAdAndHide();
    }

    final BrowserController owner;
}
