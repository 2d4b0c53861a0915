package com.lorlatia.reminders.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorlatia.reminders.RemindersApplication;
import com.lorlatia.reminders.model.Reminder;
import com.lorlatia.reminders.scheduling.NotificationHelper;

/**
 * Shows the notification of the reminder whose data comes with the fired alarm's intent
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The reminder is rebuilt from the bundle carried by the alarm intent, so it shows the
        // data as it was when the alarm was scheduled.
        NotificationHelper.showNotification(context, Reminder.fromBundle(intent.getBundleExtra("com.lorlatia.reminders.intent.extra.REMINDER_DATA")));
        ((RemindersApplication) context.getApplicationContext()).onReminderFired();
    }
}
