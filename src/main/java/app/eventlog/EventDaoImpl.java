package app.eventlog;

import android.database.Cursor;

import androidx.room.h0_2;

import app.db.sql.g_2;
import app.db.sql.l_2;
import app.db.sql.m_2;

import g3.n_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class EventDaoImpl implements EventDao {
    private final h0_2 __db;

    private final g_2<Event> __insertionAdapterOfEvent;

    private final m_2 __deletionAdapterOfEvent;

    private final m_2 __preparedStmtOfDeleteAll;

    public EventDaoImpl(h0_2 __db) {
        this.__db = __db;
        this.__insertionAdapterOfEvent = new g_2<Event>(__db) {
            @Override
            public String d() {
                // nullif stores an unset id of 0 as NULL. OR ABORT makes a constraint conflict
                // fail this insert.
                return "INSERT OR ABORT INTO `Events` (`event_name`,`event_time`,`extra_data`,`id`) VALUES (?,?,?,nullif(?, 0))";
            }

            @Override
            public void g(n_2 stmt, Event value) {
                // Null strings take x0 instead of F. Parameter indexes follow the column order in
                // the SQL above.
                if (value.getName() == null) {
                    stmt.x0(1);
                } else {
                    stmt.F(1, value.getName());
                }
                stmt.Z(2, value.getTime());
                if (value.getExtra() == null) {
                    stmt.x0(3);
                } else {
                    stmt.F(3, value.getExtra());
                }
                stmt.Z(4, value.getId());
            }
        };
        this.__deletionAdapterOfEvent = new m_2(__db) {
            @Override
            public String d() {
                // Rows are matched by name and time together, not by id.
                return "DELETE FROM Events WHERE event_name = ? and event_time = ?";
            }
        };
        this.__preparedStmtOfDeleteAll = new m_2(__db) {
            @Override
            public String d() {
                return "DELETE FROM Events";
            }
        };
    }

    @Override
    public void insert(final Event event) {
        __db.d();
        __db.e();
        try {
            // The insert and D() sit between e() and i(), and i() is in finally so it runs even
            // when the insert throws.
            __insertionAdapterOfEvent.i(event);
            __db.D();
        } finally {
            __db.i();
        }
    }

    @Override
    public void deleteByNameAndTime(final String name, final long time) {
        __db.d();
        final n_2 _stmt = __deletionAdapterOfEvent.a();
        int _argIndex = 1;
        if (name == null) {
            _stmt.x0(_argIndex);
        } else {
            _stmt.F(_argIndex, name);
        }
        _argIndex = 2;
        _stmt.Z(_argIndex, time);
        __db.e();
        try {
            _stmt.K();
            __db.D();
        } finally {
            __db.i();
            // The statement from a() is passed to f() in finally, after i(), whether or not K()
            // throws.
            __deletionAdapterOfEvent.f(_stmt);
        }
    }

    @Override
    public List<Event> getEventsUpTo(final long time) {
        // There is no ORDER BY, so rows come back in no guaranteed order.
        final String _sql = "Select * from Events where event_time <= ?";
        final l_2 _statement = l_2.c(_sql, 1);
        int _argIndex = 1;
        _statement.Z(_argIndex, time);
        __db.d();
        final Cursor _cursor = e3.c_2.b(__db, _statement, false, null);
        try {
            // Column indexes are looked up by name once, not for every row.
            final int _cursorIndexOfName = e3.b_2.e(_cursor, "event_name");
            final int _cursorIndexOfTime = e3.b_2.e(_cursor, "event_time");
            final int _cursorIndexOfExtra = e3.b_2.e(_cursor, "extra_data");
            final int _cursorIndexOfId = e3.b_2.e(_cursor, "id");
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
                _item = new Event(_tmpName, _tmpTime, _tmpExtra);
                final int _tmpId;
                // The id is not a constructor argument, so it is applied after the Event is built.
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor and statement are released even if reading a row throws.
            _cursor.close();
            _statement.g();
        }
    }

    public static List<Class<?>> getDependencies() {
        return Collections.emptyList();
    }
}
