package com.renrino.appviewer.controller;

class HalfFadeRunnable implements Runnable
{
    final BrowserController controller;
    
    HalfFadeRunnable(final BrowserController controller) {
        this.controller = controller;
    }
    
    @Override
    public void run() {
        // Fades viewHighlighter to half alpha. HalfFadeListener continues with highlightFadeRunnable
        // afterwards.
        this.controller.viewHighlighter.animate().alpha(0.5f).setListener(new HalfFadeListener(this));
    }
}
