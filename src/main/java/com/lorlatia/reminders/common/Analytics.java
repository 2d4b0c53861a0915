/*
 * Wraps Firebase Analytics and Crashlytics behind one process-wide instance that reports events
 * only after the user's consent timestamp is set. The timestamp is read from shared preferences at
 * construction, and the static factories, grantConsent and applySettings call initFirebase, which
 * sets the volatile ready flag once the SDKs are up. Every logging method goes through logEvent or
 * checks ready itself, so events fired before initialization are dropped, not queued. grantConsent
 * and revokeConsent persist or clear the timestamp and switch collection on or off.
 */
package com.lorlatia.reminders.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Keep;
import android.util.Log;

import com.lorlatia.reminders.R;
import com.lorlatia.reminders.model.Reminder;
import com.lorlatia.reminders.model.ReminderItem;
import com.lorlatia.reminders.onboarding.AppPrefs;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * A facade for Google Firebase Analytics and Crashlytics with GDPR consent management
 */
public class Analytics {
    private static final String TAG = "ThreeDoAnalytics";
    /**
     * Volatile so the double-checked locking in getInstance never sees a half-built instance.
     */
    private static volatile Analytics instance;

    private final Application application;
    private SharedPreferences prefs;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Written only inside initFirebase's lock and read without it by the logging methods; it stays
     * false while consent is missing or initialization bails out, which turns them into no-ops.
     */
    private volatile boolean ready;
    /**
     * Epoch millis at which consent was given, or 0 when none is stored; the factories read 0 as
     * the signal to skip initialization.
     */
    private long consentGivenAt;

    @Keep
    private Analytics(Application application) {
        this.application = application;
        prefs = AppPrefs.getInstance(application).getPreferences();
        // A missing key yields 0, which is read as no consent.
        consentGivenAt = prefs.getLong("analytics_consent_given_at", 0);
        Log.d(TAG, "Initialized the facade. Consent given at: " + consentGivenAt);
    }

    public static Analytics getInstance(Context context) {
        // Copying the volatile field into a local keeps the common path to a single volatile read;
        // the second check under the lock stops two threads from each building an instance.
        Analytics localInstance = instance;
        if (localInstance == null) {
            synchronized (Analytics.class) {
                localInstance = instance;
                if (localInstance == null) {
                    // Holding the application context rather than the caller's lets the singleton
                    // outlive any activity passed in.
                    instance = localInstance = new Analytics((Application) context.getApplicationContext());
                }
            }
        }
        return localInstance;
    }

    /**
     * Initialize the analytics and run the callback after done. Initialization and the callback are only performed
     * when consent was already given, in which case both run in a separate thread. Without consent the callback is
     * not run.
     *
     * @param context  Context or application
     * @param callback Callback to run after the analytics is initialized
     * @return The Analytics instance
     */
    public static Analytics getInstanceWhenConsented(Context context, Runnable callback) {
        Analytics analytics = getInstance(context);
        if (analytics.consentGivenAt != 0) {
            // Firebase setup runs off the caller's thread, and the callback follows on that same
            // thread even if initFirebase returned early without setting ready.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    analytics.initFirebase();
                    callback.run();
                }
            }).start();
        }
        return analytics;
    }

    public static Analytics getInstanceAndInit(Context context, boolean async) {
        Analytics analytics = getInstance(context);
        if (analytics.consentGivenAt != 0) {
            // With async false the setup blocks the caller, so ready is set on return unless the
            // Test Lab check stopped it; without consent neither path runs.
            if (async) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        analytics.initFirebase();
                    }
                }).start();
            } else {
                analytics.initFirebase();
            }
        }
        return analytics;
    }

    private void logEvent(String event, Bundle params) {
        // Events before initialization are dropped, not buffered for later.
        if (!ready) {
            return;
        }

        firebaseAnalytics.logEvent(event, params);
    }

    /**
     * Flattens the chosen items into two text params, one joining tile texts and one the moment,
     * plus value and deadline divided by 1000 as floats, e.g. 90000 becomes 90.0.
     */
    private Bundle buildSelectionBundle(List<ReminderItem> items, long value, long deadline) {
        StringBuilder tiles = new StringBuilder();
        StringBuilder moments = new StringBuilder();

        // Item types 1, 2 and 10 describe the tiles, types 12, 20 and 36 describe the moment
        for (ReminderItem item : items) {
            switch (item.getType()) {
                case 1:
                    tiles.append(item.getText());
                    tiles.append(" / ");
                    break;

                case 36:
                    moments.append("in ");
                    moments.append(Integer.toString(item.getValue()));
                    moments.append(" d / ");
                    break;

                case 20:
                    moments.append(item.getText());
                    break;

                case 12:
                    moments.append(item.getText());
                    break;

                case 10: {
                    // A title equal to the default reminder title is sent as a fixed placeholder;
                    // any other text the user typed is replaced by a redaction marker, so it is
                    // not sent.
                    boolean isNaggy = application.getString(R.string.default_reminder_title).equals(item.getText());
                    tiles.append(isNaggy ? "<me / do sth>" : "<redacted>");
                    break;
                }
                case 2:
                    tiles.append(item.getText());
                    break;
            }
        }

        Bundle params = new Bundle(5);
        params.putString("selected_tiles", tiles.toString());
        params.putString("selected_when", moments.toString());
        params.putFloat("value", value / 1000f);
        params.putFloat("full_duration", deadline / 1000f);
        return params;
    }

    /**
     * Describes an editor reminder by its due time relative to now; days subtracts day numbers
     * with no early-morning shift, so a reminder due tomorrow at 09:05 gives "in 1 d / 09:05" and
     * days 1 even when it is under 24 hours away.
     */
    private Bundle buildEditorBundle(Reminder reminder) {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTimeInMillis(reminder.getTime());
        // Integer division truncates toward zero, so a time 90 seconds ahead gives 1 and a past
        // time gives a negative count.
        int minutesFromNow = (int) ((reminder.getTime() - System.currentTimeMillis()) / 60000);
        int days = CommonUtils.dayNumberOf(calendar) - CommonUtils.currentDayNumber(0);
        String when = String.format(Locale.US, "in %d d / %02d:%02d", days,
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));

        Bundle params = new Bundle(6);
        params.putString("selected_tiles", "<editor>");
        params.putString("selected_when", when);
        params.putInt("minutes_from_now", minutesFromNow);
        params.putInt("days_from_now", days);
        params.putInt("has_note", reminder.getNote() != null ? 1 : 0);
        return params;
    }

    /**
     * Double-checked on the volatile ready flag so concurrent callers, such as the background
     * threads started by the factories, set up the SDKs only once.
     */
    private void initFirebase() {
        if (ready) {
            return;
        }
        synchronized (this) {
            if (ready) {
                return;
            }

            // Do not initialize anything when running in Firebase Test Lab
            if ("true".equals(Settings.System.getString(application.getContentResolver(),
                    "firebase.test.lab"))) {
                // ready stays false, so the next call checks again and all logging stays off on
                // Test Lab devices.
                ready = false;
                return;
            }

            FirebaseApp.initializeApp(application);
            Log.d(TAG, "Initialized firebase app");

            firebaseAnalytics = FirebaseAnalytics.getInstance(application);
            // Collection follows the stored consent; grantConsent saves the timestamp before
            // calling here, so in that path collection starts enabled.
            firebaseAnalytics.setAnalyticsCollectionEnabled(consentGivenAt != 0);
            firebaseAnalytics.setUserProperty("consent_given_at", Long.toString(consentGivenAt));
            // The purchases summary is sent as a user property with the two prefixes stripped.
            firebaseAnalytics.setUserProperty("skus", AppPrefs.getInstance(application).getPurchasesSummary()
                    .replaceAll("reminders.", "").replaceAll("early.", ""));

            Crashlytics crash = new Crashlytics();
            // Fabric.with registers the Crashlytics kit, and the static setLong key is attached
            // after registration.
            Fabric.with(application, crash);
            Crashlytics.setLong("consent_given_at", consentGivenAt);

            Log.d(TAG, "Initialized analytics & crashlytics");

            // Set last, so other threads never see ready true before firebaseAnalytics is
            // assigned.
            ready = true;
        }
    }

    public long getConsentGivenAt() {
        return consentGivenAt;
    }

    public void logProceedToEditor(int requestCode, List<ReminderItem> items, long value, long deadline) {
        Bundle params = buildSelectionBundle(items, value, deadline);

        String mode = "unspecified";
        // Only the two request codes below get a name; any other code is reported as unspecified.
        switch (requestCode) {
            case 276:
                mode = "custom_time";
                break;
            case 292:
                mode = "custom_date";
                break;
        }
        params.putString("launch_type", mode);

        logEvent("proceed_to_editor", params);
    }

    public void logRecordAchieved(long deadline) {
        Bundle params = new Bundle(1);
        // The float quotient is widened to a double param, e.g. 1500 becomes 1.5.
        params.putDouble("value", deadline / 1000f);
        logEvent("record_achieved", params);
    }

    public void setCurrentScreen(Activity activity, String screen) {
        if (!ready) {
            return;
        }
        if (activity == null) {
            return;
        }
        // The activity's simple class name is passed as the screen class override.
        String activityName = activity.getClass().getSimpleName();
        firebaseAnalytics.setCurrentScreen(activity, screen, activityName);
    }

    public void logReminderAdded(Reminder reminder) {
        logEvent("reminder_added", buildEditorBundle(reminder));
    }

    public void logSimpleEvent(String eventName) {
        logEvent(eventName, Bundle.EMPTY);
    }

    public void logEventWithParam(String eventName, String paramName, String paramValue) {
        Bundle params = new Bundle(1);
        params.putString(paramName, paramValue);
        logEvent(eventName, params);
    }

    public void logReminderAddedWithSelection(List<ReminderItem> items, long value, long deadline) {
        logEvent("reminder_added", buildSelectionBundle(items, value, deadline));
    }

    public void logReminderRescheduled(List<ReminderItem> items, boolean fromNotification) {
        Bundle params = buildSelectionBundle(items, 0, 0);
        params.putInt("from_notification", fromNotification ? 1 : 0);
        logEvent("reminder_rescheduled", params);
    }

    public void logReminderMarkedDone(boolean fromNotification) {
        Bundle params = new Bundle(1);
        params.putInt("from_notification", fromNotification ? 1 : 0);
        logEvent("reminder_marked_done", params);
    }

    public void grantConsent() {
        // The timestamp is set and saved before initFirebase so the user properties record it and
        // collection starts enabled.
        consentGivenAt = System.currentTimeMillis();
        prefs.edit().putLong("analytics_consent_given_at", consentGivenAt).apply();
        initFirebase();
        // After a revoke the SDK stays initialized with collection off, so collection is turned
        // back on explicitly before the consent event is logged.
        if (ready) {
            firebaseAnalytics.setAnalyticsCollectionEnabled(true);
            logSimpleEvent("gdpr_consent_given");
        }
    }

    public void logReminderEdited(Reminder reminder) {
        logEvent("reminder_edited", buildEditorBundle(reminder));
    }

    public void logHeartbeatError(String errorText) {
        logEventWithParam("heartbeat", "error_text", errorText);
    }

    public void revokeConsent() {
        if (ready) {
            // The revoke event is logged while collection is still on, since disabling first would
            // drop it; ready stays true, so later events still reach the SDK with collection off.
            logSimpleEvent("gdpr_consent_revoked");
            firebaseAnalytics.setAnalyticsCollectionEnabled(false);
        }
        consentGivenAt = 0;
        // Removing the key makes the next construction or applySettings read 0.
        prefs.edit().remove("analytics_consent_given_at").apply();
    }

    /**
     * Applies the consent stored in the preferences: given starts collecting, withheld stops it
     */
    public void applySettings() {
        consentGivenAt = prefs.getLong("analytics_consent_given_at", 0);
        // Withheld consent never triggers initialization; it can only switch off collection on an
        // SDK already set up.
        if (consentGivenAt != 0) {
            initFirebase();
        }
        if (ready) {
            firebaseAnalytics.setAnalyticsCollectionEnabled(consentGivenAt != 0);
        }
    }

    public void logPurchase(String sku) {
        if (!ready) {
            return;
        }
        // Set user property: SKUs they own
        firebaseAnalytics.setUserProperty("skus", AppPrefs.getInstance(application).getPurchasesSummary()
                .replaceAll("reminders.", ""));

        // The sku param goes through logEventWithParam, which checks ready again.
        logEventWithParam("purchase_made", "sku", sku);
    }

}
