/*
 * On the main layout's first layout change, opens the intent's URL or search text in a newly added
 * and activated object.
 */
package com.renrino.appviewer;

import android.content.Intent;
import android.view.View;

class IntentLayoutListener implements View.OnLayoutChangeListener
{
    final MainActivity activity;
    final Intent intent;

    IntentLayoutListener(MainActivity activity,Intent intent)
    {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
        // Unregisters itself first, so later layout passes do not open more objects.
        activity.controller.mainLayout.removeOnLayoutChangeListener(this);
        activity.controller.addAndActivateObject(null,false,true,null,false);
        activity.controller.loadUrlOrSearch(intent.getDataString());
    }
}
