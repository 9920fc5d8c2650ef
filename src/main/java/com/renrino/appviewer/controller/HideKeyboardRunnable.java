/*
 * Posted by KeyboardToggleReceiver on a zero result. When run, it calls hideKeyboard through the
 * receiver's controller.
 */
package com.renrino.appviewer.controller;

class HideKeyboardRunnable implements Runnable {
    final KeyboardToggleReceiver owner;

    HideKeyboardRunnable(KeyboardToggleReceiver owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.controller.hideKeyboard();
    }
}
