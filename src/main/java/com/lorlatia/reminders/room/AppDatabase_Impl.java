/*
 * Concrete database that builds the open helper for two tables, reminders and past_reminders, and
 * hands out a lazily created ReminderDao. The callback object created in b carries the SQL that
 * drops and creates both tables, the code run on open, and a check that the existing tables have
 * the expected columns, throwing IllegalStateException when they differ.
 */
package com.lorlatia.reminders.room;

import android.arch.b.b.f;
import android.arch.b.b.h;

import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
  /**
   * volatile so the instance written inside the synchronized block is seen by threads that read it
   * without locking.
   */
  private volatile ReminderDao _reminderDao;

  @Override
  protected android.arch.b.a.c b(android.arch.b.b.a_2 configuration) {
    final h _openCallback = new h(configuration, new h.a_2(1) {
      @Override
      public void a(android.arch.b.a.b _db) {
        // Dropping both tables discards every stored reminder and past reminder.
        _db.c("DROP TABLE IF EXISTS `reminders`");
        _db.c("DROP TABLE IF EXISTS `past_reminders`");
      }

      @Override
      public void b(android.arch.b.a.b _db) {
        // Only reminders auto-increments its id; past_reminders declares id as a plain primary
        // key, so inserts there must supply it.
        _db.c("CREATE TABLE IF NOT EXISTS `reminders` (`remoteId` TEXT, `title` TEXT NOT NULL, `note` TEXT, `created_at` INTEGER NOT NULL, `recurrence` TEXT, `flags` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `next_fire_at` INTEGER NOT NULL)");
        _db.c("CREATE TABLE IF NOT EXISTS `past_reminders` (`remoteId` TEXT, `title` TEXT NOT NULL, `note` TEXT, `created_at` INTEGER NOT NULL, `recurrence` TEXT, `flags` INTEGER NOT NULL, `id` INTEGER NOT NULL, `dismissed_at` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed row id 42 keeps a single identity row, overwritten on
        // each run.
        _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"5faf5affd515dda6fa8b5393cfb8a188\")");
      }

      @Override
      public void c(android.arch.b.a.b _db) {
        // The database is stored on the instance field before a(_db) runs and before b is called
        // on each element of c_3.
        AppDatabase_Impl.this.a = _db;
        AppDatabase_Impl.this.a(_db);
        if (AppDatabase_Impl.this.c_3 != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.c_3.size(); _i < _size; _i++) {
            ((f.b) AppDatabase_Impl.this.c_3.get(_i)).b(_db);
          }
        }
      }

      @Override
      protected void d(android.arch.b.a.b _db) {
        if (AppDatabase_Impl.this.c_3 != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.c_3.size(); _i < _size; _i++) {
            ((f.b) AppDatabase_Impl.this.c_3.get(_i)).a(_db);
          }
        }
      }

      @Override
      protected void e(android.arch.b.a.b _db) {
        // The boolean in each entry mirrors NOT NULL in the CREATE statement, and the trailing 1
        // appears only on id, the primary key; a column added to the CREATE text must be added
        // here too or the check below fails.
        final HashMap<String, android.arch.b.b.b.a_2.a_3> _columnsReminders = new HashMap<String, android.arch.b.b.b.a_2.a_3>(8);
        _columnsReminders.put("remoteId", new android.arch.b.b.b.a_2.a_3("remoteId", "TEXT", false, 0));
        _columnsReminders.put("title", new android.arch.b.b.b.a_2.a_3("title", "TEXT", true, 0));
        _columnsReminders.put("note", new android.arch.b.b.b.a_2.a_3("note", "TEXT", false, 0));
        _columnsReminders.put("created_at", new android.arch.b.b.b.a_2.a_3("created_at", "INTEGER", true, 0));
        _columnsReminders.put("recurrence", new android.arch.b.b.b.a_2.a_3("recurrence", "TEXT", false, 0));
        _columnsReminders.put("flags", new android.arch.b.b.b.a_2.a_3("flags", "INTEGER", true, 0));
        _columnsReminders.put("id", new android.arch.b.b.b.a_2.a_3("id", "INTEGER", true, 1));
        _columnsReminders.put("next_fire_at", new android.arch.b.b.b.a_2.a_3("next_fire_at", "INTEGER", true, 0));
        // Neither table declares foreign keys or indices, so these sets stay empty.
        final HashSet<android.arch.b.b.b.a_2.b> _foreignKeysReminders = new HashSet<android.arch.b.b.b.a_2.b>(0);
        final HashSet<android.arch.b.b.b.a_2.d> _indicesReminders = new HashSet<android.arch.b.b.b.a_2.d>(0);
        final android.arch.b.b.b.a_2 _infoReminders = new android.arch.b.b.b.a_2("reminders", _columnsReminders, _foreignKeysReminders, _indicesReminders);
        final android.arch.b.b.b.a_2 _existingReminders = android.arch.b.b.b.a_2.a(_db, "reminders");
        // Compares the expected description with the one read from the database and reports both
        // in the exception message.
        if (! _infoReminders.equals(_existingReminders)) {
          throw new IllegalStateException("Migration didn't properly handle reminders(com.lorlatia.reminders.model.PendingReminder).\n"
                  + " Expected:\n" + _infoReminders + "\n"
                  + " Found:\n" + _existingReminders);
        }
        // Same columns as reminders, except dismissed_at takes the place of next_fire_at.
        final HashMap<String, android.arch.b.b.b.a_2.a_3> _columnsPastReminders = new HashMap<String, android.arch.b.b.b.a_2.a_3>(8);
        _columnsPastReminders.put("remoteId", new android.arch.b.b.b.a_2.a_3("remoteId", "TEXT", false, 0));
        _columnsPastReminders.put("title", new android.arch.b.b.b.a_2.a_3("title", "TEXT", true, 0));
        _columnsPastReminders.put("note", new android.arch.b.b.b.a_2.a_3("note", "TEXT", false, 0));
        _columnsPastReminders.put("created_at", new android.arch.b.b.b.a_2.a_3("created_at", "INTEGER", true, 0));
        _columnsPastReminders.put("recurrence", new android.arch.b.b.b.a_2.a_3("recurrence", "TEXT", false, 0));
        _columnsPastReminders.put("flags", new android.arch.b.b.b.a_2.a_3("flags", "INTEGER", true, 0));
        _columnsPastReminders.put("id", new android.arch.b.b.b.a_2.a_3("id", "INTEGER", true, 1));
        _columnsPastReminders.put("dismissed_at", new android.arch.b.b.b.a_2.a_3("dismissed_at", "INTEGER", true, 0));
        final HashSet<android.arch.b.b.b.a_2.b> _foreignKeysPastReminders = new HashSet<android.arch.b.b.b.a_2.b>(0);
        final HashSet<android.arch.b.b.b.a_2.d> _indicesPastReminders = new HashSet<android.arch.b.b.b.a_2.d>(0);
        final android.arch.b.b.b.a_2 _infoPastReminders = new android.arch.b.b.b.a_2("past_reminders", _columnsPastReminders, _foreignKeysPastReminders, _indicesPastReminders);
        final android.arch.b.b.b.a_2 _existingPastReminders = android.arch.b.b.b.a_2.a(_db, "past_reminders");
        if (! _infoPastReminders.equals(_existingPastReminders)) {
          throw new IllegalStateException("Migration didn't properly handle past_reminders(com.lorlatia.reminders.model.PastReminder).\n"
                  + " Expected:\n" + _infoPastReminders + "\n"
                  + " Found:\n" + _existingPastReminders);
        }
      }
    }
, "5faf5affd515dda6fa8b5393cfb8a188", "3efec33632ae7abacf2de396d2e9cf1d");
    // The callback object built above goes into this configuration chain, and the object
    // configuration.a creates from it is the method's result.
    final android.arch.b.a.c.b _singleClientConfig = android.arch.b.a.c.b.a(configuration.b)
        .a(configuration.c)
        .a(_openCallback)
        .a();
    final android.arch.b.a.c _helper = configuration.a.a(_singleClientConfig);
    return _helper;
  }

  @Override
  protected android.arch.b.b.d c() {
    // Both table names are passed along with this instance.
    return new android.arch.b.b.d(this, "reminders","past_reminders");
  }

  @Override
  public ReminderDao getReminderDao() {
    // Double-checked locking: the unlocked read serves later calls, and the second null check
    // inside the lock stops two threads from each creating a ReminderDaoImpl.
    if (_reminderDao != null) {
      return _reminderDao;
    } else {
      synchronized(this) {
        if(_reminderDao == null) {
          _reminderDao = new ReminderDaoImpl(this);
        }
        return _reminderDao;
      }
    }
  }
}
