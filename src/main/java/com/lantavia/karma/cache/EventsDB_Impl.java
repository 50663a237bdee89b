package com.lantavia.karma.cache;

import e4.g_2;
import e4.h_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import z3.s_2;
import z3.v_2;

/**
 * Room database holding the single Events table. Its DAO is created lazily.
 */
public final class EventsDB_Impl extends EventsDB {
  private volatile EventsDao _eventsDao;

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final g_2 _db = super.getOpenHelper().m0();
    try {
      super.beginTransaction();
      // The delete runs in a transaction so the table is never left partly cleared.
      _db.w("DELETE FROM `Events`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This runs in the finally block after endTransaction, because SQLite does not allow VACUUM
      // inside a transaction.
      _db.o0("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.V0()) {
        _db.w("VACUUM");
      }
    }
  }

  @Override
  protected androidx.room.c_2 createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only Events is tracked. Any new table must be added here and to the drop list.
    return new androidx.room.c_2(this, _shadowTablesMap, _viewTables, "Events");
  }

  @Override
  protected h_2 createOpenHelper(z3.h_2 config) {
    final v_2 _openCallback = new v_2(config, new v_2.b_2(1) {
      @Override
      public void createAllTables(final g_2 _db) {
        // id is AUTOINCREMENT, so SQLite never reuses an id taken by a deleted row. extra_data is
        // the only nullable column.
        _db.w("CREATE TABLE IF NOT EXISTS `Events` (`event_name` TEXT NOT NULL, `event_time` INTEGER NOT NULL, `extra_data` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.w("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash literal must stay identical to the first hash passed to the open callback.
        _db.w("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'eb77e38cbbe6caf14c3a28d789cb4cde')");
      }

      @Override
      public void dropAllTables(final g_2 _db) {
        _db.w("DROP TABLE IF EXISTS `Events`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((s_2.b_2) mCallbacks.get(_i)).b(_db);
          }
        }
      }

      @Override
      public void onCreate(final g_2 _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((s_2.b_2) mCallbacks.get(_i)).a(_db);
          }
        }
      }

      @Override
      public void onOpen(final g_2 _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((s_2.b_2) mCallbacks.get(_i)).c(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(final g_2 _db) {
        b4.b_2.b(_db);
      }

      @Override
      public void onPostMigrate(final g_2 _db) {
      }

      @Override
      public v_2.c_2 onValidateSchema(final g_2 _db) {
        final HashMap<String, b4.f_2.a_2> _columnsEvents = new HashMap<String, b4.f_2.a_2>(4);
        _columnsEvents.put("event_name", new b4.f_2.a_2("event_name", "TEXT", true, 0, null, 1));
        _columnsEvents.put("event_time", new b4.f_2.a_2("event_time", "INTEGER", true, 0, null, 1));
        // false here matches the missing NOT NULL on extra_data. Changing one without the other
        // fails validation.
        _columnsEvents.put("extra_data", new b4.f_2.a_2("extra_data", "TEXT", false, 0, null, 1));
        _columnsEvents.put("id", new b4.f_2.a_2("id", "INTEGER", true, 1, null, 1));
        final HashSet<b4.f_2.c_2> _foreignKeysEvents = new HashSet<b4.f_2.c_2>(0);
        final HashSet<b4.f_2.e_2> _indicesEvents = new HashSet<b4.f_2.e_2>(0);
        final b4.f_2 _infoEvents = new b4.f_2("Events", _columnsEvents, _foreignKeysEvents, _indicesEvents);
        final b4.f_2 _existingEvents = b4.f_2.a(_db, "Events");
        if (! _infoEvents.equals(_existingEvents)) {
          return new v_2.c_2(false, "Events(com.lantavia.karma.cache.Event).\n"
                  + " Expected:\n" + _infoEvents + "\n"
                  + " Found:\n" + _existingEvents);
        }
        return new v_2.c_2(true, null);
      }
    }, "eb77e38cbbe6caf14c3a28d789cb4cde", "069a04e269396924f2f9ef0da2df0537");
    final h_2.b_2 _sqliteConfig = h_2.b_2.a(config.a).d(config.b).c(_openCallback).b();
    final h_2 _helper = config.c.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<a4.b_2> getAutoMigrations(
      final Map<Class<? extends a4.a_2>, a4.a_2> autoMigrationSpecsMap) {
    return new ArrayList<a4.b_2>();
  }

  @Override
  public Set<Class<? extends a4.a_2>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends a4.a_2>>();
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(EventsDao.class, EventsDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public EventsDao eventsDao() {
    // The second check under the lock keeps racing first callers from building two DAOs.
    if (_eventsDao != null) {
      return _eventsDao;
    } else {
      synchronized(this) {
        if(_eventsDao == null) {
          _eventsDao = new EventsDao_Impl(this);
        }
        return _eventsDao;
      }
    }
  }
}
