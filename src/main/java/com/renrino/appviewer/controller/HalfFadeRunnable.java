package com.renrino.appviewer.controller;

class HalfFadeRunnable implements Runnable
{
    final BrowserController controller;
    
    HalfFadeRunnable(final BrowserController controller) {
        this.controller = controller;
    }
    
    @Override
    public void run() {
        // Fades fadeView to half alpha. HalfFadeListener continues with highlightUpdater
        // afterwards.
        this.controller.fadeView.animate().alpha(0.5f).setListener(new HalfFadeListener(this));
    }
}
