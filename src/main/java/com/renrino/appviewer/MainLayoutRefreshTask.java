/*
 * Runnable that asks the main layout to show its ad view when run.
 */
package com.renrino.appviewer;

class MainLayoutRefreshTask implements Runnable
{
    final MainLayout layout;

    MainLayoutRefreshTask(MainLayout layout)
    {
        this.layout = layout;
    }


    @Override
    public void run()
    {
        layout.showAdView();
    }
}
