/*
 * Builds one Room database named "appdb" and forwards reminder reads and writes to its reminder
 * DAO, handing back LiveData for observed queries and plain values or success flags for the rest;
 * callers reach it only through getInstance.
 */
package com.lorlatia.reminders.onboarding;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Room;
import android.content.Context;

import com.lorlatia.reminders.model.PastReminder;
import com.lorlatia.reminders.model.Reminder;
import com.lorlatia.reminders.room.AppDatabase;

/**
 * Provider for reminder database and CRUD. Keep it as singleton-ish.
 */
public class DatabaseHolder {

    private static volatile DatabaseHolder sInstance;

    private final AppDatabase mDatabase;

    private DatabaseHolder(Context context) {
        mDatabase = Room.databaseBuilder(context, AppDatabase.class, "appdb").build();
    }

    public static DatabaseHolder getInstance(Context context) {
        // Double-checked locking: volatile lets the unlocked check see a fully built instance, and
        // the second check inside the lock stops two threads from each building a database.
        if (sInstance == null) {
            synchronized (DatabaseHolder.class) {
                if (sInstance == null) {
                    // Keeps the application context so the singleton doesn't hold an Activity.
                    sInstance = new DatabaseHolder(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    public LiveData<Reminder[]> getAllReminders() {
        return mDatabase.getReminderDao().getAllLive();
    }

    public LiveData<Reminder> getReminderById(long reminderId) {
        return mDatabase.getReminderDao().getLiveById(reminderId);
    }

    public PastReminder archiveReminder(Reminder reminder, long dismissedAt) {
        return mDatabase.getReminderDao().archiveReminder(reminder, dismissedAt);
    }

    public Reminder insertReminder(Reminder reminder) {
        long id = mDatabase.getReminderDao().insertReminder(reminder);
        // A -1 from the DAO means the insert failed and maps to null; otherwise a Reminder is
        // built from the input plus the assigned id.
        return id == -1 ? null : new Reminder(reminder, id);
    }

    public boolean updateReminder(Reminder reminder) {
        // True only when exactly one row is reported changed.
        return mDatabase.getReminderDao().updateReminder(reminder) == 1;
    }

    /**
     * THIS BLOCKS.
     */
    public Reminder[] getAllRemindersSync() {
        return mDatabase.getReminderDao().getAllReminders();
    }

    public boolean restoreReminder(Reminder reminder) {
        return mDatabase.getReminderDao().restoreReminder(reminder);
    }
}
