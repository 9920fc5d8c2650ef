package com.renrino.appviewer.controller;

class AdDialogRunnable implements Runnable {
    final SettingsMenu controller;
    final boolean flag;
    final String text;

    AdDialogRunnable(final SettingsMenu controller, final boolean flag, final String text) {
        this.controller = controller;
        this.flag = flag;
        this.text = text;
    }

    @Override
    public void run() {
        // Defers startPurchase so it can be posted. flag and text pass through unchanged.
        this.controller.startPurchase(this.flag, this.text);
    }
}
