/*
 * Builds an unsaved Reminder by folding a list of typed items into a title and a firing time. Each
 * item overwrites its matching local, so when a type repeats the last item wins. The title is then
 * composed from the title and description texts, and the firing time comes from the first setting
 * present among fixed minutes, time of day, or a five-minute default.
 */
package com.lorlatia.reminders.scheduling;

import android.annotation.SuppressLint;
import android.content.Context;

import com.lorlatia.reminders.R;
import com.lorlatia.reminders.model.Reminder;
import com.lorlatia.reminders.model.ReminderItem;

import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;

/**
 * Allows to create, or rather build in memory, a new reminder from sub-items
 */
public final class ReminderFactory {

    @SuppressLint ("SwitchIntDef")
    public static Reminder buildReminder(
            Context context, Reminder baseReminder, long creationTimeStamp, Collection<ReminderItem> items) {

        // Starting from baseReminder keeps its other fields; otherwise the builder starts from an
        // empty string.
        Reminder.Builder newReminderBuilder;
        if (baseReminder != null) {
            newReminderBuilder = new Reminder.Builder(baseReminder);
        } else {
            newReminderBuilder = new Reminder.Builder("");
        }

        // -1 marks a setting as absent, so an item whose value is -1 is handled as if it were
        // missing.
        int fixedMinutes = -1;
        int timeOfDay = -1;
        int dayOffset = -1;

        String title = null;
        String description = null;

        for (ReminderItem item : items) {
            switch (item.getType()) {
                case 1:
                    title = item.getText();
                    break;
                case 2:
                    description = item.getText();
                    break;
                case 12:
                    fixedMinutes = item.getValue();
                    break;
                case 20:
                    timeOfDay = item.getValue();
                    break;
                case 36:
                    dayOffset = item.getValue();
                    break;
                // Type 10 discards any title set by an earlier item, though a type 1 item after it
                // sets one again.
                case 10:
                    title = null;
                    description = item.getText();
                    break;
            }
        }

        // Compose title
        if (title != null && description != null) {
            // With both parts present they are merged through a formatted string resource; with
            // neither, the builder's title is left unchanged.
            newReminderBuilder.setTitle(context.getString(R.string.reminder_title_placeholder, title, description));
        } else if (description != null) {
            newReminderBuilder.setTitle(description);
        } else if (title != null){
            newReminderBuilder.setTitle(title);
        }

        // Calculate time stamp
        final Calendar timeStamp = GregorianCalendar.getInstance();
        if (fixedMinutes != -1) {
            // Wait for X minutes from now
            timeStamp.set(Calendar.MILLISECOND, 0);
            timeStamp.set(Calendar.SECOND, 0);
            // This branch counts from the current clock rather than creationTimeStamp, truncated
            // to the whole minute.
            timeStamp.add(Calendar.MINUTE, fixedMinutes);
        } else if (timeOfDay != -1) {
            // Wait until specified time (on X days since now)
            timeStamp.setTimeInMillis(creationTimeStamp);
            timeStamp.set(Calendar.MILLISECOND, 0);
            timeStamp.set(Calendar.SECOND, 0);
            if (dayOffset != -1) {
                timeStamp.add(Calendar.DAY_OF_MONTH, dayOffset);
            }
            // timeOfDay is in minutes, and values past a day roll into extra days: 1530 gives 1
            // day, 1530 / 60 % 24 = 1 hour and 30 minutes, so 01:30 on the day after the offset
            // day.
            final int days = timeOfDay / 1440;
            final int hours = timeOfDay / 60 % 24;
            final int minutes = timeOfDay % 60;
            timeStamp.add(Calendar.DAY_OF_MONTH, days);
            timeStamp.set(Calendar.HOUR_OF_DAY, hours);
            timeStamp.set(Calendar.MINUTE, minutes);
        } else {
            // Default: five minutes from now, shifted by the day offset if given
            timeStamp.set(Calendar.MILLISECOND, 0);
            timeStamp.set(Calendar.SECOND, 0);
            if (dayOffset != -1) {
                timeStamp.add(Calendar.DAY_OF_MONTH, dayOffset);
            }
            timeStamp.add(Calendar.MINUTE, 5);
        }

        newReminderBuilder.setNextFireAt(timeStamp.getTimeInMillis());
        return newReminderBuilder.build();
    }
}
