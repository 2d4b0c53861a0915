// Stand-in for Crashlytics: keys go to the log; no crash report is sent anywhere.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void setLong(String key, long value) {
        Log.d("Crashlytics", key + " = " + value);
    }
}
