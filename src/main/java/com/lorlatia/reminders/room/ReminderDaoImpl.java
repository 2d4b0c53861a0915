/*
 * Maps Reminder objects to the reminders table and PastReminder objects to the past_reminders
 * table, as the concrete ReminderDao. The constructor builds each insert, delete and update
 * statement once against the shared RoomDatabase, and the write methods reuse them. Each write
 * runs in its own transaction that is marked successful only after the statement returns. Reads
 * come either as a one-shot array or as LiveData that re-queries whenever the reminders table
 * changes. archiveReminder and restoreReminder wrap the base class logic in one transaction and
 * commit only on a non-null or true result.
 */
package com.lorlatia.reminders.room;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.lorlatia.reminders.model.PastReminder;
import com.lorlatia.reminders.model.Reminder;

import java.util.Set;

/**
 * The adapter fields use raw types, so calls through them produce unchecked warnings.
 */
@SuppressWarnings("unchecked")
public class ReminderDaoImpl extends ReminderDao {
  /**
   * Every method works against this database: writes open and end transactions on it, and live
   * queries register observers with its invalidation tracker.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by insertReminder for every call.
   */
  private final EntityInsertionAdapter __insertionAdapterOfReminder;

  /**
   * Used by insertPastReminder; its bound id goes straight into the table without the zero-to-NULL
   * conversion the reminders insert applies.
   */
  private final EntityInsertionAdapter __insertionAdapterOfPastReminder;

  /**
   * Used by deleteReminder; only the entity's id matters to it.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfReminder;

  /**
   * Used by updateReminder; it rewrites every column of the row matched by id.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfReminder;

  /**
   * A single compiled statement shared across calls to deletePastReminderById, which must acquire
   * it before binding and release it afterwards.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeletePastReminderById;

  public ReminderDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReminder = new EntityInsertionAdapter<Reminder>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a Reminder built with id 0 inserts NULL into
        // the id column, while id 12 inserts 12.
        return "INSERT OR ABORT INTO `reminders`(`remoteId`,`title`,`note`,`created_at`,`recurrence`,`flags`,`id`,`next_fire_at`) VALUES (?,?,?,?,?,?,nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Reminder value) {
        // Nullable text goes through bindNull, because SupportSQLiteStatement does not accept a
        // null String in bindString.
        if (value.getRemoteId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getRemoteId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getNote() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNote());
        }
        // The numeric columns are bound with bindLong without a null check, so they are never
        // written as NULL by this adapter.
        stmt.bindLong(4, value.getCreatedAt());
        if (value.getRecurrence() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getRecurrence());
        }
        stmt.bindLong(6, value.getFlags());
        stmt.bindLong(7, value.getId());
        stmt.bindLong(8, value.getNextFireAt());
      }
    };
    this.__insertionAdapterOfPastReminder = new EntityInsertionAdapter<PastReminder>(__db) {
      @Override
      public String createQuery() {
        // Unlike the reminders insert, the id here is not passed through nullif, so an id of 0 is
        // inserted as 0.
        return "INSERT OR ABORT INTO `past_reminders`(`remoteId`,`title`,`note`,`created_at`,`recurrence`,`flags`,`id`,`dismissed_at`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PastReminder value) {
        if (value.getRemoteId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getRemoteId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getNote() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNote());
        }
        stmt.bindLong(4, value.getCreatedAt());
        if (value.getRecurrence() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getRecurrence());
        }
        stmt.bindLong(6, value.getFlags());
        stmt.bindLong(7, value.getId());
        // The eighth column here is dismissed_at, where the reminders insert has next_fire_at.
        stmt.bindLong(8, value.getDismissedAt());
      }
    };
    this.__deletionAdapterOfReminder = new EntityDeletionOrUpdateAdapter<Reminder>(__db) {
      @Override
      public String createQuery() {
        // Deletes by id alone, so a Reminder whose other fields are stale still deletes the
        // matching row.
        return "DELETE FROM `reminders` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Reminder value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfReminder = new EntityDeletionOrUpdateAdapter<Reminder>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT makes a constraint violation fail the statement with an exception
        // instead of replacing or ignoring rows.
        return "UPDATE OR ABORT `reminders` SET `remoteId` = ?,`title` = ?,`note` = ?,`created_at` = ?,`recurrence` = ?,`flags` = ?,`id` = ?,`next_fire_at` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Reminder value) {
        if (value.getRemoteId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getRemoteId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getNote() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNote());
        }
        stmt.bindLong(4, value.getCreatedAt());
        if (value.getRecurrence() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getRecurrence());
        }
        stmt.bindLong(6, value.getFlags());
        stmt.bindLong(7, value.getId());
        stmt.bindLong(8, value.getNextFireAt());
        // The id is bound twice: position 7 writes the id column and position 9 selects the row.
        // For id 7 both are 7, so the row with id 7 keeps its id and no other row is touched.
        stmt.bindLong(9, value.getId());
      }
    };
    this.__preparedStmtOfDeletePastReminderById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only the id parameter varies between calls, so one compiled statement serves every
        // delete.
        return "DELETE FROM past_reminders WHERE id=?";
      }
    };
  }

  @Override
  long insertPastReminder(PastReminder pastReminder) {
    // If insertAndReturnId throws, for example on an OR ABORT conflict, setTransactionSuccessful
    // is skipped and endTransaction in the finally block rolls the insert back.
    this.__db.beginTransaction();
    try {
      long _result = __insertionAdapterOfPastReminder.insertAndReturnId(pastReminder);
      this.__db.setTransactionSuccessful();
      return _result;
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public long insertReminder(Reminder reminder) {
    this.__db.beginTransaction();
    try {
      // The value returned is the rowid SQLite reports for the new row, which is what the caller
      // gets instead of reminder.getId().
      long _result = __insertionAdapterOfReminder.insertAndReturnId(reminder);
      this.__db.setTransactionSuccessful();
      return _result;
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public LiveData<Reminder[]> getAllLive() {
    // Rows come back with the smallest next_fire_at first, so the earliest reminder to fire is at
    // index 0.
    final String _sql = "SELECT * FROM reminders ORDER BY next_fire_at ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<Reminder[]>() {
      // Created lazily on the first compute and kept for the lifetime of this LiveData, so it is
      // registered only once.
      private InvalidationTracker.Observer _observer;

      @Override
      protected Reminder[] compute() {
        // The weak registration means the invalidation tracker does not keep this LiveData alive.
        // Any change to the reminders table calls invalidate(), which makes compute run again.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("reminders") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The same acquired statement is queried on every recompute; it is given back only in
        // finalize.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Columns are found by name, so the order that SELECT * returns does not matter; a
          // missing column throws IllegalArgumentException.
          final int _cursorIndexOfRemoteId = _cursor.getColumnIndexOrThrow("remoteId");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("note");
          final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("created_at");
          final int _cursorIndexOfRecurrence = _cursor.getColumnIndexOrThrow("recurrence");
          final int _cursorIndexOfFlags = _cursor.getColumnIndexOrThrow("flags");
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfNextFireAt = _cursor.getColumnIndexOrThrow("next_fire_at");
          // The array is sized from the row count before the loop, so three rows give a length-3
          // array filled at indexes 0 to 2, and an empty table gives a zero-length array rather
          // than null.
          final Reminder[] _result = new Reminder[_cursor.getCount()];
          int _index = 0;
          while(_cursor.moveToNext()) {
            final Reminder _item;
            final String _tmpRemoteId;
            _tmpRemoteId = _cursor.getString(_cursorIndexOfRemoteId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpNote;
            _tmpNote = _cursor.getString(_cursorIndexOfNote);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final String _tmpRecurrence;
            _tmpRecurrence = _cursor.getString(_cursorIndexOfRecurrence);
            final int _tmpFlags;
            _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpNextFireAt;
            _tmpNextFireAt = _cursor.getLong(_cursorIndexOfNextFireAt);
            // The constructor's argument order (id first, next_fire_at before recurrence) differs
            // from the column order, so arguments must be kept in this order when either one
            // changes.
            _item = new Reminder(_tmpId,_tmpRemoteId,_tmpTitle,_tmpNote,_tmpCreatedAt,_tmpNextFireAt,_tmpRecurrence,_tmpFlags);
            _result[_index] = _item;
            _index ++;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the statement this LiveData has held since creation to Room's pool, once the
        // LiveData object is garbage collected.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<Reminder> getLiveById(long id) {
    final String _sql = "SELECT * FROM reminders WHERE id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // The id is bound once here, so this LiveData always watches the same row.
    _statement.bindLong(1, id);
    return new ComputableLiveData<Reminder>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected Reminder compute() {
        if (_observer == null) {
          // The observer watches the whole reminders table, so a change to any reminder, not only
          // this id, triggers a recompute.
          _observer = new InvalidationTracker.Observer("reminders") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfRemoteId = _cursor.getColumnIndexOrThrow("remoteId");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("note");
          final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("created_at");
          final int _cursorIndexOfRecurrence = _cursor.getColumnIndexOrThrow("recurrence");
          final int _cursorIndexOfFlags = _cursor.getColumnIndexOrThrow("flags");
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfNextFireAt = _cursor.getColumnIndexOrThrow("next_fire_at");
          final Reminder _result;
          // When no row has this id, the LiveData emits null; when rows exist, only the first is
          // read.
          if(_cursor.moveToFirst()) {
            final String _tmpRemoteId;
            _tmpRemoteId = _cursor.getString(_cursorIndexOfRemoteId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpNote;
            _tmpNote = _cursor.getString(_cursorIndexOfNote);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final String _tmpRecurrence;
            _tmpRecurrence = _cursor.getString(_cursorIndexOfRecurrence);
            final int _tmpFlags;
            _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpNextFireAt;
            _tmpNextFireAt = _cursor.getLong(_cursorIndexOfNextFireAt);
            _result = new Reminder(_tmpId,_tmpRemoteId,_tmpTitle,_tmpNote,_tmpCreatedAt,_tmpNextFireAt,_tmpRecurrence,_tmpFlags);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public PastReminder archiveReminder(Reminder reminder, long dismissedAt) {
    __db.beginTransaction();
    try {
      // The base class logic runs inside this transaction, so all of its writes commit together or
      // none do when it throws or reports failure with null.
      PastReminder _result = super.archiveReminder(reminder, dismissedAt);
      if (_result != null) {
        __db.setTransactionSuccessful();
      }
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  int deletePastReminderById(long id) {
    // The statement is acquired before the transaction and released in the finally block after
    // endTransaction, so it returns to the shared pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePastReminderById.acquire();
    this.__db.beginTransaction();
    try {
      _stmt.bindLong(1, id);
      // Returns the number of rows deleted, which is 0 when no archived reminder has this id.
      final int _result = _stmt.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
      return _result;
    } finally {
      this.__db.endTransaction();
      __preparedStmtOfDeletePastReminderById.release(_stmt);
    }
  }

  @Override
  public int deleteReminder(Reminder reminder) {
    // handle returns the number of rows affected, so the result is 1 when a row with this id
    // existed and 0 when none did.
    int _result = 0;
    __db.beginTransaction();
    try {
      _result += __deletionAdapterOfReminder.handle(reminder);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Reminder[] getAllReminders() {
    final String _sql = "SELECT * FROM reminders ORDER BY next_fire_at ASC";
    // A one-shot query that reads on the caller's thread and registers no observer, unlike
    // getAllLive.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfRemoteId = _cursor.getColumnIndexOrThrow("remoteId");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("note");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("created_at");
      final int _cursorIndexOfRecurrence = _cursor.getColumnIndexOrThrow("recurrence");
      final int _cursorIndexOfFlags = _cursor.getColumnIndexOrThrow("flags");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfNextFireAt = _cursor.getColumnIndexOrThrow("next_fire_at");
      final Reminder[] _result = new Reminder[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final Reminder _item;
        final String _tmpRemoteId;
        _tmpRemoteId = _cursor.getString(_cursorIndexOfRemoteId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpNote;
        _tmpNote = _cursor.getString(_cursorIndexOfNote);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        final String _tmpRecurrence;
        _tmpRecurrence = _cursor.getString(_cursorIndexOfRecurrence);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpNextFireAt;
        _tmpNextFireAt = _cursor.getLong(_cursorIndexOfNextFireAt);
        _item = new Reminder(_tmpId,_tmpRemoteId,_tmpTitle,_tmpNote,_tmpCreatedAt,_tmpNextFireAt,_tmpRecurrence,_tmpFlags);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      // Unlike the live queries, this statement is released as soon as the cursor is closed,
      // because it is not reused.
      _statement.release();
    }
  }

  @Override
  public int updateReminder(Reminder reminder) {
    int _result = 0;
    __db.beginTransaction();
    try {
      // A Reminder whose id matches no row updates nothing and returns 0, and the empty
      // transaction still commits.
      _result += __updateAdapterOfReminder.handle(reminder);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public boolean restoreReminder(Reminder reminder) {
    __db.beginTransaction();
    try {
      // Wrapping the base class logic in one transaction makes its writes atomic; an exception or
      // a false result skips setTransactionSuccessful and everything rolls back.
      boolean _result = super.restoreReminder(reminder);
      if (_result) {
        __db.setTransactionSuccessful();
      }
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
