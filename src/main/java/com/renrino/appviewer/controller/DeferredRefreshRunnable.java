package com.renrino.appviewer.controller;

class DeferredRefreshRunnable implements Runnable {
    final KeyboardToggleReceiver owner;

    DeferredRefreshRunnable(KeyboardToggleReceiver owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Despite the class name, this only hides the keyboard.
        this.owner.controller.hideKeyboard();
    }
}
