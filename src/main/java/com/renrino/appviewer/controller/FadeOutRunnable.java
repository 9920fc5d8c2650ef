/*
 * Fades viewHighlighter from its current alpha to fully transparent.
 */
package com.renrino.appviewer.controller;

class FadeOutRunnable implements Runnable
{
    final BrowserController controller;
    
    FadeOutRunnable(final BrowserController controller) {
        this.controller = controller;
    }
    
    @Override
    public void run() {
        // Fades viewHighlighter out fully. FadeOutListener then runs highlightPulseRunnable.
        this.controller.viewHighlighter.animate().alpha(0.0f).setListener(new FadeOutListener(this));
    }
}
