/*
 * Closes the in-page find bar. It hides the search layout and takes focus from it, clears the
 * highlighted matches in the active browser, and then tells WebView that the find UI is down.
 */
package com.renrino.appviewer.controller;

import android.view.View;
import android.webkit.WebView;

class CloseFindClickListener implements View.OnClickListener {
    final BrowserController controller;

    CloseFindClickListener(final BrowserController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(final View view) {
        this.controller.textSearchLayout.setVisibility(View.GONE);
        this.controller.textSearchLayout.clearFocus();
        this.controller.browserObjects.getActiveObject().getBrowser().clearMatches();
        try {
            // setFindIsUp is called by reflection. If the lookup or the call fails, the throwable
            // is swallowed and the bar stays closed.
            WebView.class.getMethod("setFindIsUp", Boolean.TYPE).invoke(this.controller.browserObjects.getActiveObject().getBrowser(), false);
        }
        catch (Throwable t) {}
    }
}
