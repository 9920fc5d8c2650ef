/*
 * Runs one save of the controller's state at once and clears autoSaveTimer, so a later check of
 * that field finds no pending save.
 */
package com.renrino.appviewer.controller;

/**
 * Stops the pending auto-save timer first so it cannot start a second save after this immediate
 * one.
 */
class AutoSaveTask implements Runnable {
    AutoSaveTask(BrowserController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (this.owner.autoSaveTimer != null) {
            this.owner.autoSaveTimer.cancel();
            this.owner.autoSaveTimer = null;
        }

        this.owner.saveState();
    }

    final BrowserController owner;
}
