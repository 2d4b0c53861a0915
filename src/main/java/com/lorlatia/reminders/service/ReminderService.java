package com.lorlatia.reminders.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.Toast;

import com.lorlatia.reminders.R;
import com.lorlatia.reminders.common.Analytics;
import com.lorlatia.reminders.model.PastReminder;
import com.lorlatia.reminders.model.Reminder;
import com.lorlatia.reminders.model.ReminderItem;
import com.lorlatia.reminders.onboarding.DatabaseHolder;
import com.lorlatia.reminders.scheduling.NotificationHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Service that persists reminder changes to the DB and then updates their alarms and notifications
 */
public class ReminderService extends IntentService {

    private static final String ACTION_CREATE_REMINDER = "com.lorlatia.reminders.intent.action.CREATE_REMINDER";
    private static final String ACTION_UPDATE_REMINDER = "com.lorlatia.reminders.intent.action.UPDATE_REMINDER";
    private static final String ACTION_MARK_DONE_REMINDER = "com.lorlatia.reminders.intent.action.MARK_DONE_REMINDER";
    private static final String ACTION_RESTORE_REMINDER = "com.lorlatia.reminders.intent.action.RESTORE_REMINDER";
    private static final String ACTION_ON_NOTIFICATION_DISMISSED = "com.lorlatia.reminders.intent.action.ON_NOTIFICATION_DISMISSED";

    private static final String EXTRA_REMINDER = "com.lorlatia.reminders.intent.extra.REMINDER";
    private static final String EXTRA_FROM_NOTIFICATION = "com.lorlatia.reminders.intent.extra.FROM_NOTIFICATION";
    private static final String EXTRA_USED_TILES = "com.lorlatia.reminders.intent.extra.USED_TILES";
    private static final String EXTRA_MEASURED_TIME = "com.lorlatia.reminders.intent.extra.MEASURED_TIME";
    private static final String EXTRA_FULL_TIME = "com.lorlatia.reminders.intent.extra.FULL_TIME";
    private static final String EXTRA_IS_RECORD = "com.lorlatia.reminders.intent.extra.IS_RECORD";

    private Analytics analytics;

    /**
     * The name passed to super names the worker thread; intents are handled one at a time in
     * arrival order.
     */
    public ReminderService() {
        super("ReminderService");
    }

    /**
     * Start a service that will create a new reminder
     */
    public static void startCreateReminder(Context context, Reminder scheduledReminder) {
        Intent intent = new Intent(context, ReminderService.class);
        intent.setAction(ACTION_CREATE_REMINDER);
        intent.putExtra(EXTRA_REMINDER, scheduledReminder);
        context.startService(intent);
    }

    /**
     * Start a service that will create a new reminder with full stats
     */
    public static void startCreateReminderFull(Context context, Reminder scheduledReminder,
                                               List<ReminderItem> items, long measuredTime, long fullTime,
                                               boolean isNewRecord) {
        Intent intent = new Intent(context, ReminderService.class);
        intent.setAction(ACTION_CREATE_REMINDER);
        intent.putExtra(EXTRA_REMINDER, scheduledReminder);
        ArrayList<? extends Parcelable> parcelable;
        // An ArrayList is passed through as is; any other List is copied, because the intent extra
        // needs an ArrayList.
        if (items instanceof ArrayList) {
            parcelable = (ArrayList) items;
        } else {
            parcelable = new ArrayList(items);
        }
        intent.putParcelableArrayListExtra(EXTRA_USED_TILES, parcelable);
        intent.putExtra(EXTRA_MEASURED_TIME, measuredTime);
        intent.putExtra(EXTRA_FULL_TIME, fullTime);
        intent.putExtra(EXTRA_IS_RECORD, isNewRecord);
        context.startService(intent);
    }

    /**
     * Start a service that will update a previously existing reminder
     */
    public static void startUpdateReminder(Context context, Reminder scheduledReminder,
                                           List<ReminderItem> items, boolean fromNotification) {
        Intent intent = new Intent(context, ReminderService.class);
        intent.setAction(ACTION_UPDATE_REMINDER);
        intent.putExtra(EXTRA_REMINDER, scheduledReminder);
        ArrayList<? extends Parcelable> parcelable;
        if (items instanceof ArrayList) {
            parcelable = (ArrayList) items;
        } else {
            parcelable = new ArrayList(items);
        }
        intent.putParcelableArrayListExtra(EXTRA_USED_TILES, parcelable);
        intent.putExtra(EXTRA_FROM_NOTIFICATION, fromNotification);
        context.startService(intent);
    }

    /**
     * Start a service that will update a previously existing reminder without tile stats
     */
    public static void startReminderUpdate(Context context, Reminder scheduledReminder) {
        Intent intent = new Intent(context, ReminderService.class);
        intent.setAction(ACTION_UPDATE_REMINDER);
        intent.putExtra(EXTRA_REMINDER, scheduledReminder);
        context.startService(intent);
    }

    /**
     * Start a service that will mark the reminder as done and move it to the archive
     */
    public static void startMarkDone(Context context, Reminder scheduledReminder) {
        Intent intent = new Intent(context, ReminderService.class);
        intent.setAction(ACTION_MARK_DONE_REMINDER);
        intent.putExtra(EXTRA_REMINDER, scheduledReminder);
        context.startService(intent);
    }

    /**
     * Start a service that will restore an archived reminder
     */
    public static void startRestore(Context context, Reminder scheduledReminder) {
        Intent intent = new Intent(context, ReminderService.class);
        intent.setAction(ACTION_RESTORE_REMINDER);
        intent.putExtra(EXTRA_REMINDER, scheduledReminder);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent can be redelivered when the service restarts; with no action there is
        // nothing to do.
        if (intent == null || intent.getAction() == null) {
            return;
        }

        Reminder reminder = intent.getParcelableExtra(EXTRA_REMINDER);
        // Analytics is fetched on every intent because the handlers below use this field and an
        // IntentService may be recreated between intents.
        analytics = Analytics.getInstanceAndInit(this, false);
        switch (intent.getAction()) {
            case ACTION_CREATE_REMINDER: {
                saveNewReminder(reminder,
                        intent.getParcelableArrayListExtra(EXTRA_USED_TILES),
                        intent.getLongExtra(EXTRA_MEASURED_TIME, 0),
                        intent.getLongExtra(EXTRA_FULL_TIME, 0),
                        intent.getBooleanExtra(EXTRA_IS_RECORD, false)
                );
                break;
            }
            case ACTION_UPDATE_REMINDER: {
                saveReminderUpdate(reminder,
                        intent.getParcelableArrayListExtra(EXTRA_USED_TILES),
                        intent.getBooleanExtra(EXTRA_FROM_NOTIFICATION, false)
                );
                break;
            }
            case ACTION_ON_NOTIFICATION_DISMISSED: {
                snoozeReminder(reminder);
                break;
            }
            case ACTION_MARK_DONE_REMINDER: {
                archiveReminder(reminder, intent.getBooleanExtra(EXTRA_FROM_NOTIFICATION, false));
                break;
            }
            case ACTION_RESTORE_REMINDER: {
                restoreArchivedReminder(reminder);
                break;
            }

        }
    }

    /**
     * Persists the new reminder to the database and triggers the notification and/or alarm
     */
    private void saveNewReminder(Reminder reminder, List<ReminderItem> usedTiles, long measuredTime, long fullTime, boolean isRecord) {
        // Reminders with the top flag bit set get their notification shown right away instead of an alarm
        boolean isImmediate = (reminder.getFlags() & 0x80000000) != 0;

        // Assign the "default" value if the reminder title is empty
        if (reminder.getTitle().isEmpty()) {
            reminder = new Reminder.Builder(reminder)
                    .setTitle(getString(R.string.default_reminder_title))
                    .build();
        }
        // Save the reminder
        Reminder newReminder = DatabaseHolder.getInstance(this).insertReminder(reminder);
        // A null result means the insert failed; the user sees an error and nothing is scheduled.
        if (newReminder == null) {
            analytics.logHeartbeatError("Couldn’t save new reminder");
            showToast(getString(R.string.unexpected_error));
            return;
        }

        // Immediate reminders skip alarm scheduling and the statistics logging below; only
        // scheduled reminders log added, selection and record events.
        if (isImmediate) {
            // Show the notification right away
            NotificationHelper.showNotification(this, newReminder);
        } else {
            // Schedule the alarm for future delivery
            if (!NotificationHelper.scheduleAlarm(this, newReminder)) {
                analytics.logHeartbeatError("Couldn’t set alarm for new reminder");
                showToast(getString(R.string.unexpected_error));
                return;
            }

            // Persisted & scheduled successfully! Log stats as needed
            if (usedTiles != null) {
                analytics.logReminderAddedWithSelection(usedTiles, measuredTime, fullTime);
            } else {
                analytics.logReminderAdded(reminder);
            }
            if (isRecord) {
                analytics.logRecordAchieved(measuredTime);
            }
        }
    }

    /**
     * Updates a reminder in the DB, reschedules its alarm and dismisses its current notification
     *
     * @param reminder Modified reminder object
     * @param tiles    Tiles used to reschedule the reminder, or null
     */
    private void saveReminderUpdate(Reminder reminder, List<ReminderItem> tiles, boolean isScheduledFromNotification) {
        // Assign the "default" value if the reminder title is empty
        if (reminder.getTitle().isEmpty()) {
            reminder = new Reminder.Builder(reminder)
                    .setTitle(getString(R.string.default_reminder_title))
                    .build();
        }

        // Rewrite the reminder in the DB
        if (!DatabaseHolder.getInstance(this).updateReminder(reminder)) {
            analytics.logHeartbeatError("Couldn’t update reminder");
            showToast(getString(R.string.unexpected_error));
            return;
        }

        // Update the notification and/or the alarm
        if (!NotificationHelper.scheduleAlarm(this, reminder)) {
            analytics.logHeartbeatError("Couldn’t update alarm for reminder");
            showToast(getString(R.string.unexpected_error));
            return;
        }

        // Updated successfully! Log stats as needed
        if (tiles != null) {
            analytics.logReminderRescheduled(tiles, isScheduledFromNotification);
        } else {
            analytics.logReminderEdited(reminder);
        }

        // Dismiss the reminder's current notification
        NotificationHelper.cancelNotification(this, reminder);
    }

    /**
     * Snoozes a reminder whose notification was swiped away, so that it fires again in five minutes
     */
    private void snoozeReminder(Reminder reminder) {
        String toast;

        // Fire again in five minutes
        long until = System.currentTimeMillis() + 5 * 60 * 1000;
        Reminder.Builder builder = new Reminder.Builder(reminder)
                .setNextFireAt(until);

        Reminder editedReminder = builder.build();

        // Rewrite the reminder in the DB
        if (!DatabaseHolder.getInstance(this).updateReminder(editedReminder)) {
            analytics.logHeartbeatError("Couldn’t snooze reminder for 5 minutes");
            toast = getString(R.string.unexpected_error);
        } else {
            // Update the notification and/or the alarm
            if (!NotificationHelper.scheduleAlarm(this, editedReminder)) {
                analytics.logHeartbeatError("Couldn’t set alarm for reminder in 5 minutes");
                toast = getString(R.string.unexpected_error);
            } else {
                // Snoozed successfully!
                analytics.logSimpleEvent("reminder_swiped_away");
                toast = getString(R.string.reminder_snoozed_slightly);
            }
        }

        // Exactly one toast is shown in every outcome, either the snooze confirmation or the
        // error.
        showToast(toast);
    }

    /**
     * Move the reminder to archive, then cancel its alarm and notification
     */
    private void archiveReminder(final Reminder reminder, boolean fromNotification) {
        // First add to archived reminders
        PastReminder pastReminder = DatabaseHolder.getInstance(this).archiveReminder(reminder, System.currentTimeMillis());
        if (pastReminder == null) {
            analytics.logHeartbeatError("Couldn’t archive reminder");
            showToast(getString(R.string.unexpected_error));
            return;
        }

        // Then cancel the alarm
        Reminder editedReminder = new Reminder.Builder(reminder).setNextFireAt(0).build();
        if (!NotificationHelper.scheduleAlarm(this, editedReminder)) {
            analytics.logHeartbeatError("Couldn’t cancel alarm for archived reminder");
            showToast(getString(R.string.unexpected_error));
            return;
        }

        analytics.logReminderMarkedDone(fromNotification);

        NotificationHelper.cancelNotification(this, reminder);
    }

    /**
     * Restore archived reminder to regular reminders & reschedule it
     */
    private void restoreArchivedReminder(Reminder reminder) {
        // The reminder is rescheduled only when the DB step reports success; otherwise no alarm is
        // set.
        if (DatabaseHolder.getInstance(this).restoreReminder(reminder)) {
            if (!NotificationHelper.scheduleAlarm(this, reminder)) {
                analytics.logHeartbeatError("Couldn’t set alarm for restored reminder");
                showToast(getString(R.string.unexpected_error));
                return;
            }

            analytics.logSimpleEvent("reminder_restored");
        } else {
            analytics.logHeartbeatError("Couldn’t restore archived reminder");
            showToast(getString(R.string.unexpected_error));
        }
    }

    private void showToast(final String message) {
        // IntentService handles intents on a worker thread, so the toast is posted to the main
        // looper to run on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ReminderService.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
