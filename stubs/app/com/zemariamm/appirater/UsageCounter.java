// Stand-in for the outside rating library's counter class: it counts launches and significant
// events in its own preferences, and reads the launch count back. It never shows a rating prompt.
package com.zemariamm.appirater;

import android.content.Context;
import android.content.SharedPreferences;

public class UsageCounter {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("appirater", Context.MODE_PRIVATE);
    }

    private static void add(Context context, String key) {
        prefs(context).edit().putInt(key, prefs(context).getInt(key, 0) + 1).apply();
    }

    /** Counts one launch. */
    public static void countLaunch(Context context) {
        add(context, "launches");
    }

    /** Counts one significant event. */
    public static void countSignificantEvent(Context context) {
        add(context, "events");
    }

    /** The launch count. */
    public static int getLaunchCount(Context context) {
        return prefs(context).getInt("launches", 0);
    }
}
