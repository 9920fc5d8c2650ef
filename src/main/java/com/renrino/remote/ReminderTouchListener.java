/*
 * Attached to a view, this listener restarts the connection's reminder through resetReminder on
 * every touch, whatever the action (down, move or up).
 */
package com.renrino.remote;

import android.view.MotionEvent;
import android.view.View;

/**
 * Any touch resets the reminder. Returning true consumes the event, so the view does not handle it
 * further.
 */
class ReminderTouchListener implements View.OnTouchListener {
    final RemoteConnection connection;

    ReminderTouchListener(RemoteConnection connection) {
        this.connection = connection;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        connection.resetReminder();
        return true;
    }
}
