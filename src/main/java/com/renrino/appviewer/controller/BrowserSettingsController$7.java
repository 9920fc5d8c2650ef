/*
 * Action for the "Upgrade" button of the upgrade panel. It carries the switchToYearly flag and
 * source given to checkUpgradeAndBuy into startPurchase when pressed.
 */
package com.renrino.appviewer.controller;

class  BrowserSettingsController$7
implements Runnable
{
    final BrowserSettingsController controller;
    final boolean switchToYearly;
    final String source;

    BrowserSettingsController$7(BrowserSettingsController controller, boolean switchToYearly, String source) {
        this.controller = controller;
        this.switchToYearly = switchToYearly;
        this.source = source;
    }

    public void run() {
        controller.startPurchase(switchToYearly, source);
    }
}
