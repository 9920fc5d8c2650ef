/*
 * Single-method callback that receives an action as a string.
 */
package com.renrino.appviewer;

public interface ActionCallback {
    public void onAction(String action);
}
