/*
 * When run, calls BrowserController.handleKeyboardState with true for the owning
 * KeyboardShownReceiver's controller.
 */
package com.renrino.appviewer.controller;

class DeferredEnableRunnable implements Runnable {

    final KeyboardShownReceiver owner;

    DeferredEnableRunnable(KeyboardShownReceiver owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        BrowserController.handleKeyboardState(this.owner.controller, true);
    }
}
