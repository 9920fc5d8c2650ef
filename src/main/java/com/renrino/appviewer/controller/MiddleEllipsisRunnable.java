/*
 * Gives the URL field its unfocused look: long text is shortened with an ellipsis in the middle,
 * and the text size drops to 17 dip.
 */
package com.renrino.appviewer.controller;

import android.text.TextUtils;
import android.util.TypedValue;

class MiddleEllipsisRunnable implements Runnable {
    final UrlFocusChangeListener focusListener;

    MiddleEllipsisRunnable(UrlFocusChangeListener focusListener) {
        this.focusListener = focusListener;
    }

    @Override
    public void run() {
        this.focusListener.controller.urlText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        this.focusListener.controller.urlText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                17.0F);
    }
}
