/*
 * Click handler holding only its BrowserController. It behaves exactly like HelpNextClickListener,
 * and the clicked view is ignored.
 */
package com.renrino.appviewer.controller;

import android.view.View;

class HighlightClickListener implements View.OnClickListener {
    final BrowserController controller;

    HighlightClickListener(final BrowserController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(final View view) {
        // Every click calls showTutorialStep(true). No toggled state is kept here.
        this.controller.showTutorialStep(true);
    }
}
