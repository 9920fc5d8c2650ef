/*
 * One-shot listener. Unlike LayoutChangeListener it compares no bounds, so the first layout
 * callback of any kind triggers it. The index is read when it fires, so a change of active tab
 * before then is honoured.
 */
package com.renrino.appviewer.controller;

import android.view.View;

/**
 * Waits for the main layout's first layout pass after a restore, then activates the saved active
 * tab, which gives it its WebView.
 */
class RestoreLayoutListener implements View.OnLayoutChangeListener
{
    final BrowserController controller;

    RestoreLayoutListener(BrowserController controller)
    {
        this.controller = controller;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
        // Removed first so this runs only once.
        controller.mainLayout.removeOnLayoutChangeListener(this);
        controller.activateTab(controller.browserObjects.getActiveObjectIndex());
    }
}
