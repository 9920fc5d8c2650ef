/*
 * Gives the URL field its editing look: ellipsizing is turned off so text is no longer shortened,
 * and the size returns to 19 dip.
 */
package com.renrino.appviewer.controller;

import android.util.TypedValue;

class ResetEllipsisRunnable implements Runnable {
    final UrlFocusChangeListener focusListener;

    ResetEllipsisRunnable(UrlFocusChangeListener focusListener) {
        this.focusListener = focusListener;

    }

    @Override
    public void run() {
        this.focusListener.controller.urlText.setEllipsize(null);
        this.focusListener.controller.urlText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                19.0F);
    }
}
