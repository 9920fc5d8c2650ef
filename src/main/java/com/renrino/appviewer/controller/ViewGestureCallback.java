package com.renrino.appviewer.controller;

import android.view.View;

/**
 * Receives gesture start, end and cancel for a view, plus moves with x and y.
 */
public interface ViewGestureCallback {

    void onGestureStart(View view);

    void onGestureMove(View view, float x, float y);

    void onGestureEnd(View view);

    void onGestureCancel(View view);
}
