/*
 * Calls addAndActivateObject with the current active object and the given tab id, then sets the
 * location name and address on whatever object is active afterwards and redraws it. Next it sends
 * the tab id to the flash browser only if connected, and shows the flash buttons and toolbar.
 */
package com.renrino.appviewer.controller;

class OpenTabRunnable implements Runnable {
    final BrowserController controller;
    final String tabId;
    final String locationName;
    final String locationAddress;

    OpenTabRunnable(BrowserController controller, String tabId, String locationName, String locationAddress) {
        this.controller = controller;
        this.tabId = tabId;
        this.locationName = locationName;
        this.locationAddress = locationAddress;
    }

    @Override
    public void run() {
        this.controller.addAndActivateObject(this.controller.browserObjects.getActiveObject(),
            false, false, tabId, true);
        this.controller.browserObjects.getActiveObject().updateLocation(locationName, locationAddress);
        this.controller.refreshActiveBrowserView();

        if(this.controller.flashBrowser.isConnected()){
            this.controller.flashBrowser.sendAt(tabId);
        }

        this.controller.setFlashButtonsVisible(true);
        this.controller.resetToolbar(true);
    }
}
