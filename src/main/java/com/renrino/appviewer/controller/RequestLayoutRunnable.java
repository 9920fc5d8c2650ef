package com.renrino.appviewer.controller;

class RequestLayoutRunnable implements Runnable
{
    final BrowserViewController controller;
    
    RequestLayoutRunnable(final BrowserViewController controller) {
        this.controller = controller;
    }
    
    @Override
    public void run() {
        // Wrapped in a runnable so the layout request can be posted rather than run inline.
        this.controller.highlighterLayout.requestLayout();
    }
}
