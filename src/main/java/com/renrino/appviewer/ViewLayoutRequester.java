/*
 * Runnable that requests a new layout of the watcher's target view when run.
 */
package com.renrino.appviewer;

class ViewLayoutRequester implements Runnable
{
    final LayoutWatcher view;

    ViewLayoutRequester(LayoutWatcher view)
    {
        this.view = view;
    }

    public void run()
    {
        this.view.targetView.requestLayout();
    }

}
