/*
 * Abstract DAO whose two concrete methods combine the abstract insert, update and delete calls
 * into multi-step operations, reporting row-count and constraint failures as null or false instead
 * of throwing.
 */
package com.lorlatia.reminders.room;

import android.arch.lifecycle.LiveData;
import android.database.sqlite.SQLiteConstraintException;

import com.lorlatia.reminders.model.PastReminder;
import com.lorlatia.reminders.model.Reminder;

/**
 * Data access object for the reminders
 */
public abstract class ReminderDao {

    public abstract long insertReminder(Reminder reminder);

    public abstract int deleteReminder(Reminder reminder);

    abstract int deletePastReminderById(long id);

    public abstract int updateReminder(Reminder reminder);

    abstract long insertPastReminder(PastReminder pastReminder);

    public abstract LiveData<Reminder[]> getAllLive();

    public abstract Reminder[] getAllReminders();

    public abstract LiveData<Reminder> getLiveById(long id);

    /**
     * Returns the new PastReminder only when the past-reminder insert succeeds and deleteReminder
     * removes exactly one row; -1 from the insert or any other update count yields null.
     */
    public PastReminder archiveReminder(Reminder reminder, long dismissedAt) {
        PastReminder pastReminder = PastReminder.fromReminder(reminder, dismissedAt);
        try {
            long pastReminderId = insertPastReminder(pastReminder);
            if (pastReminderId == -1) {
                return null;
            }
        } catch (SQLiteConstraintException e) {
            return null;
        }

        if (deleteReminder(reminder) != 1) {
            return null;
        }

        return pastReminder;
    }

    /**
     * Succeeds only if deleting by id removes exactly one row and the reinsert neither hits a
     * constraint nor returns -1.
     */
    public boolean restoreReminder(Reminder reminder) {
        if (deletePastReminderById(reminder.getId()) != 1) {
            return false;
        }

        long insertedId;
        try {
            insertedId = insertReminder(reminder);
        } catch (SQLiteConstraintException e) {
            return false;
        }

        return insertedId != -1;
    }
}
