package com.lorlatia.reminders.model.item;

import android.content.Context;
import android.text.format.DateUtils;

import com.lorlatia.reminders.R;
import com.lorlatia.reminders.model.Reminder;
import com.lorlatia.reminders.common.CommonUtils;

/**
 * Wraps Reminder to a TimedItem and add a detail level for the date.
 */
public class ReminderItem implements TimedItem {

    private final Reminder reminder;

    // The detail level for the due time
    private final int format;

    public ReminderItem(Reminder reminder, int format) {
        this.reminder = reminder;
        this.format = format;
    }

    @Override
    public long getTime() {
        // The reminder id: list ids, diff identity and expansion keys then agree with id lookups
        return reminder.getId();
    }

    /**
     * Format the next due time according to set detail level.
     *
     * @param context context to format date with
     * @return formatted next time according to context
     */
    public String formatDueTime(Context context) {
        // A next due time of 0 means the reminder never fires again, and it is shown as "never
        // due" whatever the format.
        long nextDueTime = reminder.getNextDueTime();
        if (nextDueTime == 0) {
            return context.getString(R.string.reminder_never_due);
        }

        switch (format) {
            case 0:
                return DateUtils.formatDateTime(context, nextDueTime, DateUtils.FORMAT_SHOW_TIME);
            case 1:
                // Day numbers are taken at offset 0 on both sides, so their difference counts
                // whole days between today and the due day.
                int today = CommonUtils.currentDayNumber(0);
                int day = CommonUtils.dayNumberAt(nextDueTime, 0);
                // The difference passed is today minus day, so a due time tomorrow gives -1.
                return CommonUtils.formatRelativeDay(context, today - day, DateUtils.formatDateTime(context, nextDueTime, DateUtils.FORMAT_SHOW_TIME));
            case 4:
                return context.getString(R.string.tomorrow_at, DateUtils.formatDateTime(context, nextDueTime, DateUtils.FORMAT_SHOW_TIME));
            case 5:
                return DateUtils.formatDateTime(context, nextDueTime, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY);
            default:
                return DateUtils.formatDateTime(context, nextDueTime, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
        }
    }

    @Override
    public int getType() {
        // Reminder
        return 0;
    }

    /**
     * Omits relative timestamps (e.g. "on Wednesday" or "tomorrow") if they are more than a day ahead of now.
     */
    public String formatDueTimeShort(Context context) {
        long nextDueTime = reminder.getNextDueTime();
        if (nextDueTime == 0) {
            return context.getString(R.string.reminder_never_due);
        }

        switch (format) {
            case 0:
                return DateUtils.formatDateTime(context, nextDueTime, DateUtils.FORMAT_SHOW_TIME);
            case 1:
                int today = CommonUtils.currentDayNumber(0);
                int day = CommonUtils.dayNumberAt(nextDueTime, 0);
                // For example, due on day 105 with today at 103 gives daysAhead 2, so the full
                // weekday and date are shown instead of a relative label.
                int daysAhead = day - today;
                // Past days give a negative daysAhead and also take this relative branch.
                if (daysAhead <= 1) {
                    return CommonUtils.formatRelativeDay(context, today - day, DateUtils.formatDateTime(context, nextDueTime, DateUtils.FORMAT_SHOW_TIME));
                }
                return DateUtils.formatDateTime(context, nextDueTime,
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
            default:
                return DateUtils.formatDateTime(context, nextDueTime,
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
        }
    }

    public Reminder getReminder() {
        return reminder;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ReminderItem that = (ReminderItem) o;

        return reminder.equals(that.reminder);
    }

    @Override
    public int hashCode() {
        return reminder.hashCode();
    }
}
