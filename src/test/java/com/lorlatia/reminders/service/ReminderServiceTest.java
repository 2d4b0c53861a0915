/*
 * Runs ReminderService and AlarmReceiver on the same intents the app sends, then checks the stored
 * rows, alarms, notifications and toasts. Each test calls a static starter on ReminderService, and
 * Robolectric records the service intent it sends. runStarted takes that intent, builds the
 * service and drains both the service's worker looper and the main looper. fire takes the next
 * scheduled alarm's PendingIntent and hands its broadcast intent to AlarmReceiver. setUp gives
 * every test a new database. stored and dismissedAt read the results back off the main thread or
 * straight from SQL.
 */
package com.lorlatia.reminders.service;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.arch.persistence.db.SupportSQLiteDatabase;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.Parcel;

import com.lorlatia.reminders.R;
import com.lorlatia.reminders.RemindersApplication;
import com.lorlatia.reminders.model.Reminder;
import com.lorlatia.reminders.onboarding.DatabaseHolder;
import com.lorlatia.reminders.room.AppDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static com.lorlatia.reminders.onboarding.DatabaseHolderTest.bg;
import static com.lorlatia.reminders.onboarding.DatabaseHolderTest.freshDatabase;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reminder jobs, started as the app starts them: service intents, the alarm's broadcast and
 * the notification's intents.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    private final ShadowNotificationManager notes = shadowOf(app.getSystemService(NotificationManager.class));
    /**
     * Fixed one hour ahead when the test instance is built, so every alarm set from it lies in the
     * future.
     */
    private final long hour = System.currentTimeMillis() + 3_600_000;
    private DatabaseHolder db;

    @Before
    public void setUp() {
        db = freshDatabase();
    }

    /** Handles the intent on the IntentService's worker thread, then runs the main thread */
    private void run(Intent intent) {
        // startCommand only queues the intent on the IntentService's handler. The worker looper
        // sits in the private field mServiceLooper, so it is read by reflection and idled to
        // actually run onHandleIntent.
        ReminderService service = Robolectric.buildService(ReminderService.class, intent).create().startCommand(0, 1).get();
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
        // Idled after the worker so toasts and other posts the handler sent to the main thread are
        // delivered before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void runStarted() {
        // Each call takes one recorded service intent off Robolectric's queue, so every start must
        // be matched by exactly one runStarted.
        run(shadowOf(app).getNextStartedService());
    }

    private Reminder[] stored() throws Exception {
        return bg(db::getAllRemindersSync);
    }

    private Reminder create(Reminder reminder) throws Exception {
        ReminderService.startCreateReminder(app, reminder);
        runStarted();
        // Returns the first stored row, which is the new reminder only while it sorts first; the
        // update test ignores this return value for its second reminder.
        return stored()[0];
    }

    /** Delivers the alarm's broadcast to AlarmReceiver and returns the notification it shows */
    private Notification fire() {
        // peek leaves the alarm scheduled so tests can still count it. The saved intent is the
        // broadcast the PendingIntent would deliver.
        new AlarmReceiver().onReceive(app, shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return notes.getAllNotifications().get(0);
    }

    private long dismissedAt() {
        // Reads the archive table through the Room database kept in the holder's private mDatabase
        // field, because the holder's own methods are not used for it here.
        SupportSQLiteDatabase sql = ((AppDatabase) ReflectionHelpers.getField(db, "mDatabase"))
                .getOpenHelper().getReadableDatabase();
        try (Cursor c = sql.query("SELECT dismissed_at FROM past_reminders")) {
            // Gives -1 when the table has no row, which the tests use to assert that nothing was
            // archived or that the row was removed.
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    @Test
    public void createStoresWithDefaultTitleAndSetsExactAlarm() throws Exception {
        // The empty title is expected to be replaced by the default title string when the reminder
        // is stored.
        Reminder saved = create(new Reminder.Builder("").setNextFireAt(hour).build());
        assertEquals(app.getString(R.string.default_reminder_title), saved.getTitle());
        ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(hour, alarm.getTriggerAtMs());
        // The alarm must be set to fire even while the device is idle.
        assertTrue(alarm.isAllowWhileIdle());
        // The alarm's intent carries the whole reminder as a bundle extra, and rebuilding it must
        // give back exactly the stored row, id included.
        assertEquals(saved, Reminder.fromBundle(shadowOf(alarm.operation).getSavedIntent()
                .getBundleExtra("com.lorlatia.reminders.intent.extra.REMINDER_DATA")));
    }

    @Test
    public void createWithTopFlagShowsNotificationAtOnce() throws Exception {
        // With only the top bit of the flags set, the service shows the notification at once. No
        // alarm is set, and the notification has no tap intent.
        Reminder saved = create(new Reminder.Builder("Now").setFlags(Integer.MIN_VALUE).build());
        // The notification id is the reminder id narrowed to int.
        Notification n = notes.getNotification((int) saved.getId());
        assertEquals("Now", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNull(n.contentIntent);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void updateRewritesRowResetsAlarmAndCancelsNotification() throws Exception {
        Reminder saved = create(new Reminder.Builder("Call").setNextFireAt(hour).build());
        create(new Reminder.Builder("Other").setNextFireAt(hour + 5).build());
        // Posts a notification so the test can check afterwards that the update cancelled the one
        // for the edited reminder.
        fire();
        ReminderService.startReminderUpdate(app, new Reminder.Builder(saved).setTitle("").setNextFireAt(hour + 9).build());
        runStarted();
        Reminder[] rows = stored();
        // After the update the edited reminder fires at hour + 9, after Other at hour + 5, so it
        // moves to second place and its empty title is replaced by the default.
        assertEquals("Other", rows[0].getTitle());
        assertEquals(app.getString(R.string.default_reminder_title), rows[1].getTitle());
        List<ScheduledAlarm> set = alarms.getScheduledAlarms();
        // Still two alarms: the update replaced the reminder's alarm instead of adding a third.
        assertEquals(2, set.size());
        assertEquals(hour + 9, set.get(1).getTriggerAtMs());
        assertNull(notes.getNotification((int) saved.getId()));
    }

    @Test
    public void markDoneFromNotificationArchivesAndCancels() throws Exception {
        Reminder saved = create(new Reminder.Builder("Pay").setNextFireAt(hour).build());
        long before = System.currentTimeMillis();
        // actions[0] is the mark-done action, the same one the fired-alarm test finds there. Its
        // saved intent is a service intent, so it is run directly.
        run(shadowOf(fire().actions[0].actionIntent).getSavedIntent());
        assertEquals(0, stored().length);
        // The archive time is taken while the service runs, so it cannot be earlier than the
        // moment before the tap.
        assertTrue(dismissedAt() >= before);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertNull(notes.getNotification((int) saved.getId()));
    }

    @Test
    public void restoreMovesArchivedReminderBackWithItsAlarm() throws Exception {
        Reminder saved = create(new Reminder.Builder("Pay").setNextFireAt(hour).build());
        ReminderService.startMarkDone(app, saved);
        runStarted();
        ReminderService.startRestore(app, saved);
        runStarted();
        assertArrayEquals(new Reminder[]{saved}, stored());
        // Restoring deletes the archive row again, so dismissedAt finds nothing.
        assertEquals(-1, dismissedAt());
        assertEquals(hour, alarms.getNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void failedArchiveSaysSoAndKeepsNoRow() throws Exception {
        String error = app.getString(R.string.unexpected_error);
        // Done for a reminder that is no longer stored: no archive row is left behind
        ReminderService.startMarkDone(app, new Reminder(new Reminder.Builder("Gone").setNextFireAt(hour).build(), 40));
        runStarted();
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertEquals(-1, dismissedAt());
        // Cleared so the second check cannot pass on the toast left from the first case.
        ShadowToast.reset();

        // Done twice: the second one is refused
        Reminder saved = create(new Reminder.Builder("Pay").setNextFireAt(hour).build());
        ReminderService.startMarkDone(app, saved);
        runStarted();
        // The row is gone after the first mark-done, so the second one fails in the same way.
        ReminderService.startMarkDone(app, saved);
        runStarted();
        assertEquals(error, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void swipingNotificationAwaySnoozesFiveMinutes() throws Exception {
        create(new Reminder.Builder("Stretch").setNextFireAt(hour).build());
        long before = System.currentTimeMillis();
        run(shadowOf(fire().deleteIntent).getSavedIntent());
        long at = stored()[0].getNextFireAt();
        // Dismissing the notification snoozes by 300 000 ms, or five minutes. The bounds leave
        // room for the time the test itself takes between before and now.
        assertTrue(at >= before + 300_000 && at <= System.currentTimeMillis() + 300_000);
        assertEquals(at, alarms.getNextScheduledAlarm().getTriggerAtMs());
        assertEquals(app.getString(R.string.reminder_snoozed_slightly), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firedAlarmShowsNotificationAndRefreshesList() throws Exception {
        Reminder saved = create(new Reminder.Builder("Water plants").setNote("Both rooms").setNextFireAt(hour).build());
        int[] updates = {0};
        ((RemindersApplication) app).getUpdateEvents().observeForever(v -> updates[0]++);
        Notification n = fire();
        assertEquals("Water plants", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Both rooms", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app.getString(R.string.mark_done), n.actions[0].title.toString());
        assertEquals(app.getString(R.string.reschedule), n.actions[1].title.toString());
        // Tapping the notification carries the reminder id as a long extra; the default of 0 would
        // fail the assert if the extra were absent.
        assertEquals(saved.getId(), shadowOf(n.contentIntent).getSavedIntent()
                .getLongExtra("com.lorlatia.reminders.intent.extra.REMINDER_ID", 0));
        assertEquals(1, updates[0]);
    }

    @Test
    public void reminderSurvivesParcel() {
        // Several fields are null and the flags have only the top bit set, so the round trip also
        // covers null fields and a negative flags value.
        Reminder reminder = new Reminder(7, null, "Title", null, 1, 2, null, Integer.MIN_VALUE);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(reminder, 0);
        // Rewinds to the start so the read begins at the object just written.
        parcel.setDataPosition(0);
        assertEquals(reminder, parcel.readParcelable(Reminder.class.getClassLoader()));
    }
}
