/*
 * Abstract database type whose one accessor returns the ReminderDao.
 */
package com.lorlatia.reminders.room;

import android.arch.persistence.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {

    public abstract ReminderDao getReminderDao();

}
