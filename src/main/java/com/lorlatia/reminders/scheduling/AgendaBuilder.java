/*
 * Turns reminders sorted by nextFireAt into a flat agenda list in which a header label precedes
 * each non-empty time bucket. buildAgenda walks the array once, moving a calendar forward bucket
 * by bucket and passing each bucket's exclusive end to addDayEntries. That method consumes
 * reminders from the shared index until one falls past the end and returns the new index for the
 * next bucket.
 */
package com.lorlatia.reminders.scheduling;

import android.content.Context;

import com.lorlatia.reminders.R;
import com.lorlatia.reminders.model.Reminder;
import com.lorlatia.reminders.model.item.ReminderItem;
import com.lorlatia.reminders.model.item.TimedItem;
import com.lorlatia.reminders.model.item.TimedLabel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

public class AgendaBuilder {

    /**
     * Header texts from the day_headers array, picked by an index from 0 to 8 per bucket.
     */
    private String[] dayHeaders;

    public AgendaBuilder(Context context) {
        dayHeaders = context.getResources().getStringArray(R.array.day_headers);
    }

    /**
     * Adds nothing, not even a header, when the next reminder already falls at or after
     * millisDayEnd, so empty buckets stay invisible.
     */
    private int addDayEntries(
            Reminder[] reminders, List<TimedItem> agenda, int index, long millisDayEnd, int dayHeaderIndex,
            int dayType) {

        if (index < reminders.length && reminders[index].getNextFireAt() < millisDayEnd) {
            // Insert the header and loop over reminders that fall before the bound
            agenda.add(new TimedLabel(Integer.MIN_VALUE + dayHeaderIndex, dayHeaders[dayHeaderIndex]));
            while (index < reminders.length && reminders[index].getNextFireAt() < millisDayEnd) {
                agenda.add(new ReminderItem(reminders[index], dayType));
                index++;
            }
        }
        return index;
    }

    public List<TimedItem> buildAgenda(Reminder[] reminders) {
        if (reminders == null) {
            return Collections.emptyList();
        }

        // At most six headers are added, one per bucket, so this capacity holds the whole result.
        final ArrayList<TimedItem> agenda = new ArrayList<>(reminders.length + 6);
        final Calendar cal = GregorianCalendar.getInstance();
        // Read before cal moves, since the week split below depends on today's weekday.
        final int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

        // -----    Up to now
        int processed = addDayEntries(
                reminders, agenda, 0, cal.getTimeInMillis() + 1, 0, 1);
        // -----    Rest of today
        cal.add(Calendar.DAY_OF_MONTH, 1);
        // The first bucket used now + 1 ms, so reminders due at this very millisecond count as
        // past; from here cal is truncated to midnight at the start of tomorrow.
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        int result = addDayEntries(reminders, agenda, processed, cal.getTimeInMillis(), 1, 0);
        // -----    Tomorrow
        cal.add(Calendar.DAY_OF_MONTH, 1);
        processed = addDayEntries(reminders, agenda, result, cal.getTimeInMillis(), 2, 0);

        long millisWeekEnd;
        int weekHeaderIndex;

        // Weeks end at Monday midnight: on Sunday tomorrow is already Monday, so this bucket runs
        // six more days to the following Monday.
        if (dayOfWeek == Calendar.SUNDAY) {
            // "Next week" groups directly with tomorrow
            cal.add(Calendar.DAY_OF_MONTH, 6);
            millisWeekEnd = cal.getTimeInMillis();
            weekHeaderIndex = processed != result ? 7 : 6; // 7 if tomorrow had entries, else 6
        } else {
            // -----    Rest of current week
            final int daysTillEnd = 7 - dayOfWeek;
            // Example on Thursday: cal sits at Saturday midnight and daysTillEnd is 2, so the
            // bucket covers Saturday and Sunday and ends at Monday midnight. On Saturday
            // daysTillEnd is 0 and the bucket stays empty.
            cal.add(Calendar.DAY_OF_MONTH, daysTillEnd);
            result = addDayEntries(reminders, agenda, processed, cal.getTimeInMillis(),
                    daysTillEnd == 1 ? 5 : daysTillEnd == 2 ? 4 : 3, daysTillEnd == 1 ? 0 : 5);
            processed = result;

            cal.add(Calendar.DAY_OF_MONTH, 7);
            millisWeekEnd = cal.getTimeInMillis();
            weekHeaderIndex = 6;
        }

        // -----    Until the end of next week
        processed = addDayEntries(reminders, agenda, processed, millisWeekEnd, weekHeaderIndex, 5);

        // -----    Starting from the following week
        addDayEntries(reminders, agenda, processed, Long.MAX_VALUE, 8, 6);

        return agenda;
    }
}
