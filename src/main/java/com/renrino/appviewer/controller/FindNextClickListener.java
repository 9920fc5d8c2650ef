/*
 * Moves to the next find match in the active browser. Passing true makes findNext search forward.
 */
package com.renrino.appviewer.controller;

import android.view.View;

class FindNextClickListener implements View.OnClickListener {
    final BrowserController controller;

    FindNextClickListener(final BrowserController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(final View view) {
        this.controller.browserObjects.getActiveObject().getBrowser().findNext(true);
    }
}
