/*
 * Concrete database that builds the open helper for two tables, reminders and past_reminders, and
 * hands out a lazily created ReminderDao. The callback object created in createOpenHelper carries the SQL that
 * drops and creates both tables, the code run on open, and a check that the existing tables have
 * the expected columns, throwing IllegalStateException when they differ.
 */
package com.lorlatia.reminders.room;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
  /**
   * volatile so the instance written inside the synchronized block is seen by threads that read it
   * without locking.
   */
  private volatile ReminderDao _reminderDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Dropping both tables discards every stored reminder and past reminder.
        _db.execSQL("DROP TABLE IF EXISTS `reminders`");
        _db.execSQL("DROP TABLE IF EXISTS `past_reminders`");
      }

      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Only reminders auto-increments its id; past_reminders declares id as a plain primary
        // key, so inserts there must supply it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `reminders` (`remoteId` TEXT, `title` TEXT NOT NULL, `note` TEXT, `created_at` INTEGER NOT NULL, `recurrence` TEXT, `flags` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `next_fire_at` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `past_reminders` (`remoteId` TEXT, `title` TEXT NOT NULL, `note` TEXT, `created_at` INTEGER NOT NULL, `recurrence` TEXT, `flags` INTEGER NOT NULL, `id` INTEGER NOT NULL, `dismissed_at` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed row id 42 keeps a single identity row, overwritten on
        // each run.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"5faf5affd515dda6fa8b5393cfb8a188\")");
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored on the instance field before the tracker is set up and before
        // onOpen is called on each element of mCallbacks.
        AppDatabase_Impl.this.mDatabase = _db;
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The boolean in each entry mirrors NOT NULL in the CREATE statement, and the trailing 1
        // appears only on id, the primary key; a column added to the CREATE text must be added
        // here too or the check below fails.
        final HashMap<String, TableInfo.Column> _columnsReminders = new HashMap<String, TableInfo.Column>(8);
        _columnsReminders.put("remoteId", new TableInfo.Column("remoteId", "TEXT", false, 0));
        _columnsReminders.put("title", new TableInfo.Column("title", "TEXT", true, 0));
        _columnsReminders.put("note", new TableInfo.Column("note", "TEXT", false, 0));
        _columnsReminders.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0));
        _columnsReminders.put("recurrence", new TableInfo.Column("recurrence", "TEXT", false, 0));
        _columnsReminders.put("flags", new TableInfo.Column("flags", "INTEGER", true, 0));
        _columnsReminders.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsReminders.put("next_fire_at", new TableInfo.Column("next_fire_at", "INTEGER", true, 0));
        // Neither table declares foreign keys or indices, so these sets stay empty.
        final HashSet<TableInfo.ForeignKey> _foreignKeysReminders = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReminders = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReminders = new TableInfo("reminders", _columnsReminders, _foreignKeysReminders, _indicesReminders);
        final TableInfo _existingReminders = TableInfo.read(_db, "reminders");
        // Compares the expected description with the one read from the database and reports both
        // in the exception message.
        if (! _infoReminders.equals(_existingReminders)) {
          throw new IllegalStateException("Migration didn't properly handle reminders(com.lorlatia.reminders.model.PendingReminder).\n"
                  + " Expected:\n" + _infoReminders + "\n"
                  + " Found:\n" + _existingReminders);
        }
        // Same columns as reminders, except dismissed_at takes the place of next_fire_at.
        final HashMap<String, TableInfo.Column> _columnsPastReminders = new HashMap<String, TableInfo.Column>(8);
        _columnsPastReminders.put("remoteId", new TableInfo.Column("remoteId", "TEXT", false, 0));
        _columnsPastReminders.put("title", new TableInfo.Column("title", "TEXT", true, 0));
        _columnsPastReminders.put("note", new TableInfo.Column("note", "TEXT", false, 0));
        _columnsPastReminders.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0));
        _columnsPastReminders.put("recurrence", new TableInfo.Column("recurrence", "TEXT", false, 0));
        _columnsPastReminders.put("flags", new TableInfo.Column("flags", "INTEGER", true, 0));
        _columnsPastReminders.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsPastReminders.put("dismissed_at", new TableInfo.Column("dismissed_at", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPastReminders = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPastReminders = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPastReminders = new TableInfo("past_reminders", _columnsPastReminders, _foreignKeysPastReminders, _indicesPastReminders);
        final TableInfo _existingPastReminders = TableInfo.read(_db, "past_reminders");
        if (! _infoPastReminders.equals(_existingPastReminders)) {
          throw new IllegalStateException("Migration didn't properly handle past_reminders(com.lorlatia.reminders.model.PastReminder).\n"
                  + " Expected:\n" + _infoPastReminders + "\n"
                  + " Found:\n" + _existingPastReminders);
        }
      }
    }
, "5faf5affd515dda6fa8b5393cfb8a188", "3efec33632ae7abacf2de396d2e9cf1d");
    // The callback object built above goes into this configuration chain, and the object
    // the factory creates from it is the method's result.
    final SupportSQLiteOpenHelper.Configuration _singleClientConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_singleClientConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both table names are passed along with this instance.
    return new InvalidationTracker(this, "reminders","past_reminders");
  }

  @Override
  public void clearAllTables() {
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    _db.execSQL("DELETE FROM `reminders`");
    _db.execSQL("DELETE FROM `past_reminders`");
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
