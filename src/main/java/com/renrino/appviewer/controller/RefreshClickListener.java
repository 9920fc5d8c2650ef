/*
 * Click handler that reloads the current page through the controller. The clicked view is ignored.
 */
package com.renrino.appviewer.controller;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final BrowserController controller;

    RefreshClickListener(final BrowserController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(final View view) {
        this.controller.reload();
    }
}
