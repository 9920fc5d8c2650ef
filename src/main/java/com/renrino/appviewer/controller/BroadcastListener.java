/*
 * Refreshes the owning BookmarkController's list on every broadcast it receives, whatever the
 * intent's action or data.
 */
package com.renrino.appviewer.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BroadcastListener extends BroadcastReceiver {
    BroadcastListener(BookmarkController owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.owner.refreshList();
    }

    final BookmarkController owner;
}
