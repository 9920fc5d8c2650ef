// Stand-in for the outside rating library's counter class (obfuscated name as the app calls it):
// it counts launches (i) and significant events (h) in its own preferences, and d reads the launch
// count. It never shows a rating prompt.
package com.zemariamm.appirater;

import android.content.Context;
import android.content.SharedPreferences;

public class c_2 {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("appirater", Context.MODE_PRIVATE);
    }

    private static void add(Context context, String key) {
        prefs(context).edit().putInt(key, prefs(context).getInt(key, 0) + 1).apply();
    }

    /** Counts one launch. */
    public static void i(Context context) {
        add(context, "launches");
    }

    /** Counts one significant event. */
    public static void h(Context context) {
        add(context, "events");
    }

    /** The launch count. */
    public static int d(Context context) {
        return prefs(context).getInt("launches", 0);
    }
}
