// Stand-in for Firebase Analytics: events and properties go to the log while collection is on;
// nothing is sent anywhere.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();
    private boolean enabled = true;

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    /**
     * The flag lives only in memory, so each process starts with collection on; the real setting
     * persists across app runs.
     */
    public void setAnalyticsCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setUserProperty(String name, String value) {
        if (enabled) {
            Log.d(TAG, "user property " + name + " = " + value);
        }
    }

    public void logEvent(String name, Bundle params) {
        if (enabled) {
            Log.d(TAG, "event " + name + " " + params);
        }
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClass) {
        if (enabled) {
            Log.d(TAG, "screen " + screenName + " (" + screenClass + ")");
        }
    }
}
