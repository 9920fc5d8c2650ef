/*
 * Activates the tab whose view was clicked, and on a second click within 700 ms also resets the
 * tab controller's scroll position.
 */
package com.renrino.appviewer;

import android.view.View;
import android.view.ViewGroup;

class TabDoubleClickListener implements View.OnClickListener
{
    final TabFolder folder;
    long lastClickTime;

    TabDoubleClickListener(TabFolder folder)
    {
        this.folder = folder;
        lastClickTime = 0;
    }

    @Override
    public void onClick(View view)
    {
        long currentTime = System.currentTimeMillis();
        // The tab index is the view's position among its parent's children. Example: clicks at
        // 1000 and 1500 ms differ by 500, which is under 700.
        int index = ((ViewGroup)view.getParent()).indexOfChild(view);
        folder.tabController.activateTab(index);

        if ((currentTime-lastClickTime)<700)
            folder.tabController.resetScrollPosition();
        lastClickTime = currentTime;
    }
}
