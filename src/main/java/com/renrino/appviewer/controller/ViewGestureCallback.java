package com.renrino.appviewer.controller;

import android.view.View;

/**
 * Receives a view's taps, drags (dx and dy since the last move), releases and pulls past the top.
 */
public interface ViewGestureCallback {

    void onViewTapped(View view);

    void onViewDragged(View view, float dx, float dy);

    void onViewReleased(View view);

    void onViewPulledPastTop(View view);
}
