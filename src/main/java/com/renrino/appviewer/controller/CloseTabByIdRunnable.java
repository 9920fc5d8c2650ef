/*
 * Closes the first flash-mode browser tab whose tab id equals the given id, logging either the
 * close or that no tab matched.
 */
package com.renrino.appviewer.controller;

import com.renrino.appviewer.utils.AppUtils;

class CloseTabByIdRunnable implements Runnable {
    final BrowserController controller;
    final String tabId;

    CloseTabByIdRunnable(BrowserController controller, String tabId) {
        this.controller = controller;
        this.tabId = tabId;
    }

    @Override
    public void run() {
        // Scans by index because closeTab takes a position, and returns straight after closing so
        // the loop never continues over a list that closeTab has changed.
        for (int ii = 0; ii < this.controller.browserObjects.size(); ii++) {
            if (!this.controller.browserObjects.get(ii).isFlashMode()) continue;
            if (this.controller.browserObjects.get(ii).getTabId() == null) continue;
            if (this.controller.browserObjects.get(ii).getTabId().equals(tabId)) {
                AppUtils.log("server initiated tab closing tabId:" + tabId + " tab closing");
                this.controller.closeTab(ii);
                return;
            }
        }

        AppUtils.log("server initiated tab closing tabId:" + tabId + " - cannot find tab to close");
    }
}
