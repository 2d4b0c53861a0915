/*
 * Abstract database type whose one accessor returns the ReminderDao.
 */
package com.lorlatia.reminders.room;

import android.arch.b.b.f;

public abstract class AppDatabase extends f {

    public abstract ReminderDao getReminderDao();

}
