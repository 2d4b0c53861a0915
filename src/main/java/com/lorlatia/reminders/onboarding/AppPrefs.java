package com.lorlatia.reminders.onboarding;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.IntDef;

import com.android.billingclient.api.Purchase;
import com.lorlatia.reminders.common.CommonUtils;

import java.util.List;

public class AppPrefs {

    /**
     * Lazily created and not synchronized, so it relies on being first reached from a single
     * thread.
     */
    private static AppPrefs sInstance;

    private SharedPreferences mPrefs;

    public static final String KEY_PURCHASES = "purchases";
    public static final String KEY_RECORD_TIME = "record_time";

    public static final int LATEST_VERSION = 7;
    /**
     * All possible actions in empty state.
     *
     * @see #pickEmptyStateCta()
     */
    public static final int CTA_INVITE = 0;
    public static final int CTA_PURCHASE = 1;
    public static final int CTA_TWEET = 2;
    public static final int CTA_FB_LIKE = 3;
    public static final int CTA_RATE = 4;

    @IntDef(
            value = {
                    CTA_INVITE,
                    CTA_PURCHASE,
                    CTA_TWEET,
                    CTA_FB_LIKE,
                    CTA_RATE
            }
    )
    public @interface CtaType {

        // Labels are indexed by the CTA constant values, so their order must match CTA_INVITE
        // through CTA_RATE.
        String[] labels = {"App invite", "Purchase", "Tweet", "Like on FB", "Rate on Play"};
    }

    public AppPrefs(Application application) {
        mPrefs = application.getSharedPreferences("common_prefs", Context.MODE_PRIVATE);
    }

    public static AppPrefs getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppPrefs((Application) context.getApplicationContext());
        }
        return sInstance;
    }

    public int getLastVersion() {
        int lastVersion = mPrefs.getInt("last_version", -1);
        // Returns 0 once the stored version equals LATEST_VERSION, and -1 if no version was ever
        // saved.
        return lastVersion == LATEST_VERSION ? 0 : lastVersion;
    }

    public void addPurchase(Purchase purchase) {
        String purchases = mPrefs.getString(KEY_PURCHASES, "");
        // Appends a new line after the old value, so the first entry follows a leading newline;
        // savePurchases trims the string it writes.
        mPrefs.edit().putString(KEY_PURCHASES, purchases + "\n" + purchase.getSku() + ":" + purchase.getOrderId() + ":" + purchase.getPurchaseTime()).apply();
    }

    public void savePurchases(List<Purchase> purchases) {
        StringBuilder builder = new StringBuilder();
        for (Purchase purchase : purchases) {
            builder
                    .append(purchase.getSku())
                    .append(':')
                    .append(purchase.getOrderId())
                    .append(':')
                    .append(purchase.getPurchaseTime())
                    .append('\n');
        }
        // The trim drops the trailing newline added after the last entry.
        mPrefs.edit().putString(KEY_PURCHASES, builder.toString().trim()).apply();
    }

    /**
     * Tries to save the record time. Will work only if the new time is shorter than currently saved record.
     *
     * @param newRecord new time
     * @return true if record has been updated, false otherwise
     */
    public boolean updateRecordTime(int newRecord) {
        // An unset record reads as Integer.MAX_VALUE, so the first call with any smaller value is
        // saved.
        if (newRecord < mPrefs.getInt(KEY_RECORD_TIME, Integer.MAX_VALUE)) {
            mPrefs.edit().putInt(KEY_RECORD_TIME, newRecord).apply();
            return true;
        }
        return false;
    }

    /**
     * Check whether this one-time message has been dismissed
     *
     * @param msgId unique msg identifier, will be prefixed
     * @return true unless dismissed
     */
    public boolean shouldShowMessage(String msgId) {
        return !mPrefs.getBoolean("msg_dismissed." + msgId, false);
    }

    public void setVersionUpgraded() {
        mPrefs.edit().putInt("last_version", LATEST_VERSION).apply();
    }

    /**
     * Discard the action from empty state
     *
     * @param action action type to discard
     */
    public void discardEmptyStateCta(@CtaType int action) {
        // Format: <action1>;<action2>;...
        String oldDiscarded = mPrefs.getString("discarded_empty_state_ctas", "");
        // Just don't add if already contains
        if (!oldDiscarded.contains(action + ";")) {
            // The duplicate check matches text, so the entry 3 also matches inside 13; this only
            // stays exact while all actions are single digits.
            mPrefs.edit().putString("discarded_empty_state_ctas", oldDiscarded + action + ";").apply();
        }
    }

    /**
     * Dismiss alert with given id
     *
     * @param msgId alert id
     */
    public void dismissMessage(String msgId) {
        mPrefs.edit().putBoolean("msg_dismissed." + msgId, true).apply();
    }

    public void saveJourney(List<String> screenHistory) {
        String journey = CommonUtils.joinPath(screenHistory, false);
        mPrefs.edit().putString("journey", journey).apply();
    }

    public void saveInstalledAt() {
        mPrefs.edit().putLong("installed_at", System.currentTimeMillis()).apply();
    }

    public String getPurchases() {
        return mPrefs.getString(KEY_PURCHASES, "");
    }

    public String getPurchasesSummary() {
        // Keeps the first field of each entry and ends it with ';', e.g. "a:b:c\nd:e:f" becomes
        // "a;d;".
        return mPrefs.getString(KEY_PURCHASES, "").replaceAll(":[^\n]*\n?", ";");
    }

    /**
     * Picks a random action from remaining, or -1 if no actions left
     *
     * @return a random remaining action, or -1 if user resolved everything
     */
    @CtaType
    public int pickEmptyStateCta() {
        String actionsStr = mPrefs.getString("discarded_empty_state_ctas", null);
        // A null value means this was never called before: the invite is returned and an empty
        // list is saved, so later calls go on to the random pick.
        if (actionsStr == null) {
            // First call: initialize the list of discarded actions
            mPrefs.edit().putString("discarded_empty_state_ctas", "").apply();
            return CTA_INVITE;
        }

        // Format: <action1>;<action2>;...
        String[] actionStrings = actionsStr.isEmpty() ? new String[0] : actionsStr.split(";");
        // Four discarded actions mean every choice in the range passed to randomExcluding has been
        // used up, so -1 is returned.
        if (actionStrings.length >= 4) {
            return -1;
        }

        int[] actions = new int[actionStrings.length];
        for (int i = 0; i < actionStrings.length; i++) {
            // Throws NumberFormatException if the stored list holds anything other than
            // ';'-terminated integers.
            actions[i] = Integer.valueOf(actionStrings[i]);
        }

        return CommonUtils.randomExcluding(CTA_INVITE, CTA_FB_LIKE, actions);
    }

    public SharedPreferences getPreferences() {
        return mPrefs;
    }

}
