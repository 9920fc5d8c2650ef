package com.renrino.appviewer.controller;

import android.view.View;

class ShowPanelClickListener implements View.OnClickListener {
    final BrowserController screen;

    ShowPanelClickListener(BrowserController screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        // When clicked, passes true to showTutorialStep on the screen.
        this.screen.showTutorialStep(true);
    }
}
