/*
 * When run, writes the given tabs and cookie map, in that order, each to its own private file.
 */
package com.renrino.appviewer.controller;

import android.content.Context;

import com.renrino.appviewer.BrowserObjects;
import com.renrino.appviewer.utils.AppUtils;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * Saves the tabs and the cookie store to two private app files using Java serialization.
 * Both objects must be Serializable.
 */
class BrowserStateSaver implements Runnable {
    BrowserStateSaver(BrowserController owner, BrowserObjects objects, HashMap<String, String> cookieStore) {
        this.owner = owner;
        this.objects = objects;
        this.cookieStore = cookieStore;
    }

    @Override
    public void run() {
        AppUtils.log("Save Browser State");
        FileOutputStream fos = null;
        ObjectOutputStream os = null;
        try {
            // MODE_PRIVATE replaces any earlier save. The tab streams are closed before the cookie
            // file is opened, so a failure while writing the tabs means the cookie file is not
            // written.
            fos = owner.activity.getApplicationContext().openFileOutput("appsv_boj2", Context.MODE_PRIVATE);
            os = new ObjectOutputStream(fos);
            os.writeObject(objects);
            os.close();
            fos.close();
            // Reassigning fos and os leaves the finally block to close the cookie streams.
            fos = owner.activity.getApplicationContext().openFileOutput("appsv_cks", Context.MODE_PRIVATE);
            os = new ObjectOutputStream(fos);
            os.writeObject(cookieStore);
        } catch (Exception exception) {
            // Failures are only logged; the run ends without retrying.
            AppUtils.log("Save Browser Exception:" + exception.getMessage());
        } finally {
            try {
                if (os != null)
                    os.close();
                if (fos != null)
                    fos.close();
            } catch (Exception exception) {
                AppUtils.log("Save Browser final:" + exception.getMessage());
            }
        }
    }

    final BrowserController owner;
    final BrowserObjects objects;
    final HashMap<String, String> cookieStore;
}
