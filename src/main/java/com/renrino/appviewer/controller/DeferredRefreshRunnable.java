package com.renrino.appviewer.controller;

class DeferredRefreshRunnable implements Runnable {
    final BrowserController$60 owner;

    DeferredRefreshRunnable(BrowserController$60 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Despite the class name, this only hides the keyboard.
        this.owner.screen.hideKeyboard();
    }
}
