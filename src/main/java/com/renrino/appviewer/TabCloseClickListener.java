/*
 * Turns a click on a tab's close control into closeTab on the controller, using the column's
 * position in the strip as the index.
 */
package com.renrino.appviewer;

import android.view.View;
import android.view.ViewGroup;

/**
 * Close control inside a tab: its parent is the tab column, and the column's position in its
 * parent is the tab index.
 */
class TabCloseClickListener implements View.OnClickListener
{
    final TabFolder folder;

    TabCloseClickListener(TabFolder folder)
    {
        this.folder = folder;
    }

    @Override
    public void onClick(View view)
    {
        View column = (View)view.getParent();
        int index = ((ViewGroup)column.getParent()).indexOfChild(column);

        // -1 means the column is no longer in the strip, and such a click closes nothing.
        if (index!=-1)
        folder.tabController.closeTab(index);
    }
}
