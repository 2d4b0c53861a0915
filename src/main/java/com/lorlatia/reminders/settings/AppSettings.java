package com.lorlatia.reminders.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorlatia.reminders.onboarding.AppPrefs;

/**
 * User settings and purchase state, kept in the same preferences as AppPrefs
 */
public class AppSettings {

    private static AppSettings sInstance;

    private final SharedPreferences mPrefs;

    private AppSettings(Context context) {
        mPrefs = context.getSharedPreferences("common_prefs", Context.MODE_PRIVATE);
    }

    public static AppSettings getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppSettings(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Minutes after midnight at which a new day starts
     */
    public int getStartOfDayMinutes() {
        return mPrefs.getInt("start_of_day_minutes", 0);
    }

    public ProStatus getProStatus() {
        return new ProStatus(mPrefs.getBoolean("pro_unlocked", false));
    }

    /**
     * The stored purchases, one line of ":"-separated fields each
     */
    public String getPurchaseLog() {
        return mPrefs.getString(AppPrefs.KEY_PURCHASES, "").trim();
    }

    /**
     * What identifies the user's purchases in an e-mail to the developer
     */
    public String getPurchaseInfo() {
        return getPurchaseLog();
    }

    public static class ProStatus {

        private final boolean unlocked;

        ProStatus(boolean unlocked) {
            this.unlocked = unlocked;
        }

        public boolean isUnlocked() {
            return unlocked;
        }
    }
}
