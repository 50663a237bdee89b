/*
 * Stores and reads Event rows in the Events table through a Room database. The constructor builds
 * the shared insert and delete statements once; insert and deleteByNameAndTime each run in their
 * own transaction, which commits only if the statement returns without throwing. getEventsUpTo
 * runs a one-off query and maps each cursor row back to an Event. Statements and cursors are
 * released in finally blocks, so they are returned even when the SQL fails.
 */
package app.eventlog;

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

public final class EventDaoImpl implements EventDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<Event> __insertionAdapterOfEvent;

    private final SharedSQLiteStatement __deletionAdapterOfEvent;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public EventDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfEvent = new EntityInsertionAdapter<Event>(__db) {
            @Override
            public String createQuery() {
                // An id of 0 is turned into NULL by nullif, so a new Event is inserted without an
                // explicit id. With OR ABORT, a conflicting row throws, and the surrounding
                // transaction then rolls back.
                return "INSERT OR ABORT INTO `Events` (`event_name`,`event_time`,`extra_data`,`id`) VALUES (?,?,?,nullif(?, 0))";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Event value) {
                // A null name or extra is bound as SQL NULL instead of being passed to bindString.
                if (value.getName() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getName());
                }
                stmt.bindLong(2, value.getTime());
                if (value.getExtra() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getExtra());
                }
                stmt.bindLong(4, value.getId());
            }
        };
        this.__deletionAdapterOfEvent = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM Events WHERE event_name = ? and event_time = ?";
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM Events";
            }
        };
    }

    @Override
    public void insert(final Event event) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfEvent.insert(event);
            // Reached only when insert returns normally; if it throws, endTransaction in the
            // finally block rolls the insert back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteByNameAndTime(final String name, final long time) {
        __db.assertNotSuspendingTransaction();
        // Borrows the shared compiled statement, which must be released in the finally block so
        // later calls can reuse it.
        final SupportSQLiteStatement _stmt = __deletionAdapterOfEvent.acquire();
        int _argIndex = 1;
        // A null name binds NULL, and because '= NULL' is never true in SQL, such a call deletes
        // no rows.
        if (name == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, name);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, time);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __deletionAdapterOfEvent.release(_stmt);
        }
    }

    @Override
    public List<Event> getEventsUpTo(final long time) {
        // The bound is inclusive: getEventsUpTo(100) returns events whose time is 100 or earlier.
        // The query sets no order.
        final String _sql = "Select * from Events where event_time <= ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, time);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up once by name, throwing if a column is missing, then
            // reused for every row.
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "event_name");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "event_time");
            final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_data");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final List<Event> _result = new ArrayList<Event>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Event _item;
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                final String _tmpExtra;
                if (_cursor.isNull(_cursorIndexOfExtra)) {
                    _tmpExtra = null;
                } else {
                    _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
                }
                // The constructor takes no id, so the stored id is applied with setId after the
                // Event is built.
                _item = new Event(_tmpName, _tmpTime, _tmpExtra);
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closes the cursor and releases the pooled query even when mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    public static List<Class<?>> getDependencies() {
        return Collections.emptyList();
    }
}
