package com.renrino.appviewer.controller;

/**
 * Holds the owner so the call on its screen happens only when run.
 */
class DeferredEnableRunnable implements Runnable {

    final BrowserViewController$59 owner;

    DeferredEnableRunnable(BrowserViewController$59 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        BrowserController.access$2800(this.owner.controller, true);
    }
}
