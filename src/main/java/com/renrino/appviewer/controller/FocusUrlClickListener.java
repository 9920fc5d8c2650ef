/*
 * Moves input focus to the controller's URL text field when its view is clicked.
 */
package com.renrino.appviewer.controller;

import android.view.View;

class FocusUrlClickListener implements View.OnClickListener {
    final BrowserController controller;

    FocusUrlClickListener(BrowserController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        controller.urlText.requestFocus();
    }
}
