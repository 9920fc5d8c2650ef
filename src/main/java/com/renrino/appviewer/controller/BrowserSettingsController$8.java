/*
 * Action for the "Close" button of the upgrade panel. It logs a BuyShowMessageCancel commerce
 * event tagged with the same source that opened the panel.
 */
package com.renrino.appviewer.controller;

import com.renrino.appviewer.utils.CommonUtils;

class  BrowserSettingsController$8
implements Runnable
{
    final BrowserSettingsController controller;
    final String source;

    BrowserSettingsController$8(BrowserSettingsController controller, String source) {
        this.controller = controller;
        this.source = source;
    }

    public void run() {
        CommonUtils.trackEvent(CommonUtils.EventCategory.Commerce, CommonUtils.EventAction.BuyShowMessageCancel, source);
    }
}
