/*
 * A RelativeLayout that, whenever its size changes while it is visible, calls
 * showTutorialStep(false) on the BrowserController given to setListener.
 */
package com.renrino.appviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.renrino.appviewer.controller.BrowserController;

public class HighlighterLayout extends RelativeLayout {
    private BrowserController listener;

    public HighlighterLayout(Context context) {
        super(context);
    }

    public HighlighterLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }



    public HighlighterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(BrowserController listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Size changes while the layout is hidden or gone trigger nothing, and without a listener
        // only the base resizing happens.
        if (getVisibility() == View.VISIBLE) {
            if (listener != null)
                this.listener.showTutorialStep(false);
        }
    }

}
