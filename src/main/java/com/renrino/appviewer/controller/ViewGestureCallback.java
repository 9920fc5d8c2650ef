package com.renrino.appviewer.controller;

import android.view.View;

/**
 * Receives gesture start, end and cancel for a view, plus moves with x and y.
 */
public interface ViewGestureCallback {

    void onViewTapped(View view);

    void onViewDragged(View view, float dx, float dy);

    void onViewReleased(View view);

    void onViewPulledPastTop(View view);
}
