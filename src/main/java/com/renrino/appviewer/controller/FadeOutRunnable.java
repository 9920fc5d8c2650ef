package com.renrino.appviewer.controller;

class FadeOutRunnable implements Runnable
{
    final BrowserController controller;
    
    FadeOutRunnable(final BrowserController controller) {
        this.controller = controller;
    }
    
    @Override
    public void run() {
        // Fades fadeView out fully. FadeOutListener then runs highlightRefresher.
        this.controller.fadeView.animate().alpha(0.0f).setListener(new FadeOutListener(this));
    }
}
