/*
 * Re-places the active page whenever the main layout's bounds really change. When
 * getAutoFullscreen() returns 1, placement is left to updateWebViewLayout. Otherwise the active
 * page is shifted down by the top bar's current height, unless the toolbar is hidden or there is
 * no active object or view.
 */
package com.renrino.appviewer.controller;

import android.view.View;

/**
 * When the main layout changes size (first layout, keyboard, rotation), places the active page
 * below the toolbar again: views made before the first layout got a toolbar height of 0.
 */
class LayoutChangeListener implements View.OnLayoutChangeListener
{
    final BrowserController controller;

    LayoutChangeListener(BrowserController controller)
    {
        this.controller = controller;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
        // Callbacks with unchanged bounds are skipped, so repeated layout passes reposition
        // nothing.
        if (left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom)
            return;
        if (SettingsMenu.getAutoFullscreen() == 1) {
            controller.updateWebViewLayout();
        } else if (!controller.toolbarHidden && controller.browserObjects.getActiveObject() != null) {
            View page = controller.browserObjects.getActiveObject().getView();
            if (page != null)
                page.setTranslationY(controller.topBarLayout.getHeight());
        }
    }
}
