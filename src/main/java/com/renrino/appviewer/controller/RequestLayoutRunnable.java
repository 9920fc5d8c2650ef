/*
 * Runnable that asks the controller's highlighter layout to lay itself out again.
 */
package com.renrino.appviewer.controller;

class RequestLayoutRunnable implements Runnable
{
    final BrowserController controller;
    
    RequestLayoutRunnable(final BrowserController controller) {
        this.controller = controller;
    }
    
    @Override
    public void run() {
        this.controller.highlighterLayout.requestLayout();
    }
}
