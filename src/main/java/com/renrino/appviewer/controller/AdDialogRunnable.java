package com.renrino.appviewer.controller;

class AdDialogRunnable implements Runnable {
    final SettingsMenu controller;
    final boolean discounted;
    final String category;

    AdDialogRunnable(final SettingsMenu controller, final boolean discounted, final String category) {
        this.controller = controller;
        this.discounted = discounted;
        this.category = category;
    }

    @Override
    public void run() {
        // Defers startPurchase so it can be posted. discounted and category pass through unchanged.
        this.controller.startPurchase(this.discounted, this.category);
    }
}
