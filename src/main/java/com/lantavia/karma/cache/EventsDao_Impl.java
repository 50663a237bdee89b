/*
 * Implements EventsDao's reads and writes on the Events table of the database given to the
 * constructor. The constructor prepares an insert adapter and two reusable delete statements once.
 * Each write method runs its statement inside a transaction. Each read binds its argument, maps
 * every cursor row to an Event and then sets that row's id on it. Every method checks that it is
 * not inside a suspending transaction before touching the database, and releases its statement or
 * cursor in a finally block, so these return for reuse even when a call throws.
 */
package com.lantavia.karma.cache;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class EventsDao_Impl implements EventsDao {
  /**
   * All statements and transactions go through this database, so a write made while the caller
   * holds a transaction on the same thread nests inside it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Event> __insertionAdapterOfEvent;

  private final SharedSQLiteStatement __preparedStmtOfDeleteEvent;

  private final SharedSQLiteStatement __preparedStmtOfDropEvents;

  public EventsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEvent = new EntityInsertionAdapter<Event>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) turns id 0 into NULL, so SQLite assigns the next AUTOINCREMENT id; any
        // other id makes INSERT OR REPLACE overwrite the row with that id. For example, a new
        // Event with id 0 becomes row 1 in a never-used table, and inserting an Event with id 1
        // then replaces that row instead of adding another.
        return "INSERT OR REPLACE INTO `Events` (`event_name`,`event_time`,`extra_data`,`id`) VALUES (?,?,?,nullif(?, 0))";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, Event entity) {
        statement.bindString(1, entity.getName());
        statement.bindLong(2, entity.getTime());
        // extra_data is nullable, so a null extra is bound as SQL NULL instead of being passed to
        // bindString.
        if (entity.getExtra() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getExtra());
        }
        statement.bindLong(4, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteEvent = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row that matches both name and time; nothing makes that pair unique, so
        // one call can delete several rows.
        final String _query = "DELETE FROM Events WHERE event_name = ? and event_time = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDropEvents = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Events";
        return _query;
      }
    };
  }

  /**
   * EventsDB_Impl reports this empty list as the converters required for EventsDao.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertEvent(Event event) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insert binds the entity and runs the prepared statement. The assigned row id is not
      // written back, so an Event inserted with id 0 still holds 0 afterwards, and its real id is
      // seen only when it is read back.
      __insertionAdapterOfEvent.insert(event);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteEvent(final String name, final long timestamp) {
    __db.assertNotSuspendingTransaction();
    // The shared compiled statement is acquired and bound before the transaction starts. The outer
    // finally hands it back even if the delete or the commit throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteEvent.acquire();
    _stmt.bindString(1, name);
    _stmt.bindLong(2, timestamp);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteEvent.release(_stmt);
    }
  }

  @Override
  public void dropEvents() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDropEvents.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDropEvents.release(_stmt);
    }
  }

  @Override
  public List<Event> getEventsList(final long currentTime) {
    // The bound is inclusive: with rows at times 100, 200 and 300 and currentTime 200, the first
    // two are returned. There is no ORDER BY, so row order is whatever SQLite produces.
    final String _sql = "Select * from Events where event_time <= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, currentTime);
    __db.assertNotSuspendingTransaction();
    // The last two arguments mean the cursor is not copied and no cancellation signal is used.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once before the loop, and getColumnIndexOrThrow throws if a
      // column is missing instead of returning -1.
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "event_name");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "event_time");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_data");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // The list is sized from the row count; no matching rows give an empty list, not null.
      final List<Event> _result = new ArrayList<Event>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Event _item;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        final String _tmpExtra;
        if (_cursor.isNull(_cursorIndexOfExtra)) {
          _tmpExtra = null;
        } else {
          _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        }
        // The Event constructor takes only name, time and extra, so the id is read from the row
        // and set afterwards.
        _item = new Event(_tmpName,_tmpTime,_tmpExtra);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // release returns the query object to Room's pool, so it must not be used after this point.
      _statement.release();
    }
  }

  @Override
  public List<Event> getEventsByName(final String name) {
    // Uses an exact match with SQLite's default binary comparison, so "Login" does not match a
    // stored "login".
    final String _sql = "SELECT * FROM Events WHERE event_name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, name);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "event_name");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "event_time");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_data");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List<Event> _result = new ArrayList<Event>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Event _item;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        final String _tmpExtra;
        if (_cursor.isNull(_cursorIndexOfExtra)) {
          _tmpExtra = null;
        } else {
          _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        }
        _item = new Event(_tmpName,_tmpTime,_tmpExtra);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
