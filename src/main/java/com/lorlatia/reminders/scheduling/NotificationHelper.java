/*
 * Posts, cancels and schedules reminder notifications. scheduleAlarm arms or clears an exact
 * wake-up broadcast to AlarmReceiver at a reminder's nextFireAt; showNotification ensures the
 * channel exists and posts a notification whose tap, dismiss and action intents route back to the
 * editor, the reschedule screen and ReminderService. Every intent carries the reminder's URI as
 * its data, which keeps the PendingIntents of different reminders apart even though all use
 * request code 0. Notifications are keyed by the reminder id, so cancelNotification removes the
 * one showNotification posted.
 */
package com.lorlatia.reminders.scheduling;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.lorlatia.reminders.R;
import com.lorlatia.reminders.model.Reminder;
import com.lorlatia.reminders.service.AlarmReceiver;
import com.lorlatia.reminders.service.ReminderService;
import com.lorlatia.reminders.ui.edit.ReminderEditorActivity;
import com.lorlatia.reminders.ui.reschedule.RescheduleDialogHostActivity;

/**
 * Various notification/alarm handling helper methods
 */
public final class NotificationHelper {

    /**
     * Create notification channel with default params
     *
     * @param context Context to use
     */
    public static void createChannel(Context context) {
        // Notification channels exist only from Android O; earlier versions skip this, and on O
        // and later the sound set here is what the channel plays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id "reminders" is the same channel id passed to the notification builder below,
            // so posted notifications land in this channel.
            NotificationChannel channel = new NotificationChannel("reminders",
                    context.getString(R.string.channel_name_reminders), NotificationManager.IMPORTANCE_HIGH);
            // The sound is addressed as an android.resource URI built from the package name and
            // the raw resource id.
            channel.setSound(Uri.parse(
                    ContentResolver.SCHEME_ANDROID_RESOURCE +
                            "://" + context.getPackageName() +
                            "/" + R.raw.to_the_point),
                    new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                            .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                            .build()
            );

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            // A missing NotificationManager leaves the channel uncreated without telling the
            // caller.
            if (notificationManager == null) {
                return;
            }
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Attach / cancel an AlarmManager event for specified reminder
     *
     * @param context        Context to use
     * @param reminder       Reminder to schedule the alarm for
     * @return {@code true} if successful, {@code false} if AlarmManager is somehow unavailable
     */
    @SuppressWarnings ("WeakerAccess")
    public static boolean scheduleAlarm(Context context, Reminder reminder) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return false;
        }

        Intent intent = new Intent(context, AlarmReceiver.class);
        // PendingIntent matching ignores extras but compares data, so the URI makes this alarm
        // distinct per reminder and lets a later call with nextFireAt 0 cancel exactly the alarm
        // set earlier for the same reminder.
        intent.setData(reminder.getUri());
        intent.putExtra("com.lorlatia.reminders.intent.extra.REMINDER_DATA", reminder.getData());
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so
        // rescheduling carries the latest reminder data to AlarmReceiver.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // A nextFireAt of 0 means cancel; any other value arms the alarm, replacing one already
        // set for the same PendingIntent.
        if (reminder.getNextFireAt() == 0) {
            am.cancel(alarmIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android M the alarm fires at the exact time even while the device is idle in
            // Doze.
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, reminder.getNextFireAt(), alarmIntent);
        } else {
            // Before M the alarm may fire anywhere within 10 seconds after nextFireAt.
            am.setWindow(AlarmManager.RTC_WAKEUP, reminder.getNextFireAt(), 10000L, alarmIntent);
        }
        return true;
    }

    public static void showNotification(Context context, Reminder reminder) {
        // Runs on every show so the channel exists before posting; creating an existing channel
        // again leaves the user's settings for it in place.
        createChannel(context);
        Notification notification = buildNotification(context, reminder).build();
        NotificationManagerCompat.from(context)
                .notify((int) reminder.getId(), notification);
    }

    public static void cancelNotification(Context context, Reminder reminder) {
        NotificationManagerCompat.from(context)
                .cancel((int) reminder.getId());
    }

    private static NotificationCompat.Builder buildNotification(Context context, Reminder reminder) {
        final Uri reminderUri = reminder.getUri();

        // Tap on notification -> edit screen
        Intent viewReminderIntent = new Intent(context, ReminderEditorActivity.class);
        viewReminderIntent.setData(reminderUri);
        viewReminderIntent.setAction(Intent.ACTION_EDIT);
        viewReminderIntent.putExtra("com.lorlatia.reminders.intent.extra.REMINDER_ID", reminder.getId());
        // CLEAR_TASK with NEW_TASK clears any task the app already has before the editor starts.
        viewReminderIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent viewReminderPending = PendingIntent.getActivity(
                context, 0, viewReminderIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Swipe away -> handled by the reminder service
        Intent onDismissIntent = new Intent(context, ReminderService.class);
        onDismissIntent.setData(reminderUri);
        onDismissIntent.setAction("com.lorlatia.reminders.intent.action.ON_NOTIFICATION_DISMISSED");
        // Unlike the alarm intent, which carries getData(), the service intents pass the whole
        // reminder as the extra.
        onDismissIntent.putExtra("com.lorlatia.reminders.intent.extra.REMINDER", reminder);
        PendingIntent onDismissPending = PendingIntent.getService(
                context, 0, onDismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Action buttons -> mark done or reschedule
        Intent markDoneIntent = new Intent(context, ReminderService.class);
        markDoneIntent.setData(reminderUri);
        markDoneIntent.setAction("com.lorlatia.reminders.intent.action.MARK_DONE_REMINDER");
        markDoneIntent.putExtra("com.lorlatia.reminders.intent.extra.REMINDER", reminder);
        // Only the mark-done intent carries FROM_NOTIFICATION, which sets it apart from the other
        // intents built here.
        markDoneIntent.putExtra("com.lorlatia.reminders.intent.extra.FROM_NOTIFICATION", true);
        PendingIntent markDonePending = PendingIntent.getService(
                context, 0, markDoneIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent rescheduleIntent = new Intent(context, RescheduleDialogHostActivity.class);
        rescheduleIntent.setAction(Intent.ACTION_EDIT);
        rescheduleIntent.setData(reminderUri);
        rescheduleIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        rescheduleIntent.putExtra("com.lorlatia.reminders.intent.extra.REMINDER", reminder);
        PendingIntent reschedulePending = PendingIntent.getActivity(
                context, 0, rescheduleIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The second constructor argument is the "reminders" channel id from createChannel, and
        // the sound URI at the end of the chain is built the same way as the channel's sound.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "reminders")
                .setSmallIcon(R.drawable.ic_threedo_white)
                .setColor(ContextCompat.getColor(context, R.color.accentNotificationDefault))
                .setCategory("reminder")
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentTitle(reminder.getTitle())
                .addAction(R.drawable.ic_check_white, context.getString(R.string.mark_done), markDonePending)
                .addAction(R.drawable.ic_snooze_white, context.getString(R.string.reschedule), reschedulePending)
                .setDeleteIntent(onDismissPending)
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setSound(Uri.parse(
                        ContentResolver.SCHEME_ANDROID_RESOURCE +
                                "://" + context.getPackageName() +
                                "/" + R.raw.to_the_point));

        // The tap action is only attached while the highest flag bit is clear
        if ((reminder.getFlags() & 0x80000000) == 0) {
            builder.setContentIntent(viewReminderPending);
        }
        // With a null note the notification shows the title only.
        if (reminder.getNote() != null) {
            builder.setContentText(reminder.getNote())
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(reminder.getNote()));
        }

        return builder;
    }
}
