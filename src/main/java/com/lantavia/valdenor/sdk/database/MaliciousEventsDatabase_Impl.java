package com.lantavia.valdenor.sdk.database;

import app.infected.dao.InfectedLinkDaoImpl;
import app.infected.dao.MaliciousEventsDao;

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
 * Room database with three tables: infected links, events and a cross-reference between them. The
 * DAO is created lazily, and every schema detail below must agree with the CREATE TABLE
 * statements.
 */
public final class MaliciousEventsDatabase_Impl extends MaliciousEventsDatabase {
  /**
   * Volatile so that the unlocked read in getEventDao sees a DAO that another thread has fully
   * built.
   */
  private volatile MaliciousEventsDao infectedLinkDao;

  @Override
  public MaliciousEventsDao getEventDao() {
    if (infectedLinkDao != null) {
      return infectedLinkDao;
    } else {
      // The check is repeated under the lock, so two racing first callers still share one DAO
      // instance.
      synchronized(this) {
        if(infectedLinkDao == null) {
          infectedLinkDao = new InfectedLinkDaoImpl(this);
        }
        return infectedLinkDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // This check runs before the transaction opens, so a rejected call deletes nothing.
    super.assertNotMainThread();
    final g_2 _db = super.getOpenHelper().m0();
    try {
      // All three tables are emptied in one transaction, so either all of them are cleared or none
      // are.
      super.beginTransaction();
      // No foreign keys are declared on any table, so the order of these deletes does not matter.
      _db.w("DELETE FROM `infected_link`");
      _db.w("DELETE FROM `event`");
      _db.w("DELETE FROM `infected_link_event_cross_ref`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This runs in the finally block after endTransaction, so it also runs when a delete throws.
      // SQLite does not allow VACUUM inside a transaction, which is why it comes after
      // endTransaction.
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
    // Every table created below must be listed here. The shadow-table and view maps are empty
    // because the schema has no FTS tables or views.
    return new androidx.room.c_2(this, _shadowTablesMap, _viewTables, "infected_link","event","infected_link_event_cross_ref");
  }

  @Override
  protected h_2 createOpenHelper(z3.h_2 config) {
    final v_2 _openCallback = new v_2(config, new v_2.b_2(1) {
      @Override
      public void createAllTables(final g_2 _db) {
        _db.w("CREATE TABLE IF NOT EXISTS `infected_link` (`url` TEXT NOT NULL, `type` TEXT NOT NULL, `scan_timestamp` INTEGER NOT NULL, PRIMARY KEY(`url`))");
        _db.w("CREATE TABLE IF NOT EXISTS `event` (`id` INTEGER NOT NULL, `calendar_id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // The composite key stores each link–event pair only once. Nothing ties url or id to rows
        // in the other two tables.
        _db.w("CREATE TABLE IF NOT EXISTS `infected_link_event_cross_ref` (`url` TEXT NOT NULL, `id` INTEGER NOT NULL, PRIMARY KEY(`url`, `id`))");
        _db.w("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash literal must stay identical to the first hash passed to the open callback.
        _db.w("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '61a082ffd5b1dbdd5751b7a4a3053832')");
      }

      @Override
      public void dropAllTables(final g_2 _db) {
        // The drop list must name every table that createAllTables creates.
        _db.w("DROP TABLE IF EXISTS `infected_link`");
        _db.w("DROP TABLE IF EXISTS `event`");
        _db.w("DROP TABLE IF EXISTS `infected_link_event_cross_ref`");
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
        // mDatabase is set before the tracker and the callbacks run, so they can use it.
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
        // Each entry mirrors the CREATE statement. Key columns are numbered in key order, for
        // example url 1 and id 2 in the cross-reference table; non-key columns get 0.
        final HashMap<String, b4.f_2.a_2> _columnsInfectedLink = new HashMap<String, b4.f_2.a_2>(3);
        _columnsInfectedLink.put("url", new b4.f_2.a_2("url", "TEXT", true, 1, null, 1));
        _columnsInfectedLink.put("type", new b4.f_2.a_2("type", "TEXT", true, 0, null, 1));
        _columnsInfectedLink.put("scan_timestamp", new b4.f_2.a_2("scan_timestamp", "INTEGER", true, 0, null, 1));
        final HashSet<b4.f_2.c_2> _foreignKeysInfectedLink = new HashSet<b4.f_2.c_2>(0);
        final HashSet<b4.f_2.e_2> _indicesInfectedLink = new HashSet<b4.f_2.e_2>(0);
        final b4.f_2 _infoInfectedLink = new b4.f_2("infected_link", _columnsInfectedLink, _foreignKeysInfectedLink, _indicesInfectedLink);
        final b4.f_2 _existingInfectedLink = b4.f_2.a(_db, "infected_link");
        // The check stops at the first table that differs and reports both the expected and the
        // found layout. Later tables are not checked.
        if (! _infoInfectedLink.equals(_existingInfectedLink)) {
          return new v_2.c_2(false, "infected_link(com.lantavia.valdenor.sdk.database.InfectedLink).\n"
                  + " Expected:\n" + _infoInfectedLink + "\n"
                  + " Found:\n" + _existingInfectedLink);
        }
        final HashMap<String, b4.f_2.a_2> _columnsEvent = new HashMap<String, b4.f_2.a_2>(2);
        _columnsEvent.put("id", new b4.f_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsEvent.put("calendar_id", new b4.f_2.a_2("calendar_id", "INTEGER", true, 0, null, 1));
        final HashSet<b4.f_2.c_2> _foreignKeysEvent = new HashSet<b4.f_2.c_2>(0);
        final HashSet<b4.f_2.e_2> _indicesEvent = new HashSet<b4.f_2.e_2>(0);
        final b4.f_2 _infoEvent = new b4.f_2("event", _columnsEvent, _foreignKeysEvent, _indicesEvent);
        final b4.f_2 _existingEvent = b4.f_2.a(_db, "event");
        if (! _infoEvent.equals(_existingEvent)) {
          return new v_2.c_2(false, "event(com.lantavia.valdenor.sdk.database.Event).\n"
                  + " Expected:\n" + _infoEvent + "\n"
                  + " Found:\n" + _existingEvent);
        }
        final HashMap<String, b4.f_2.a_2> _columnsInfectedLinkEventCrossRef = new HashMap<String, b4.f_2.a_2>(2);
        _columnsInfectedLinkEventCrossRef.put("url", new b4.f_2.a_2("url", "TEXT", true, 1, null, 1));
        _columnsInfectedLinkEventCrossRef.put("id", new b4.f_2.a_2("id", "INTEGER", true, 2, null, 1));
        final HashSet<b4.f_2.c_2> _foreignKeysInfectedLinkEventCrossRef = new HashSet<b4.f_2.c_2>(0);
        final HashSet<b4.f_2.e_2> _indicesInfectedLinkEventCrossRef = new HashSet<b4.f_2.e_2>(0);
        final b4.f_2 _infoInfectedLinkEventCrossRef = new b4.f_2("infected_link_event_cross_ref", _columnsInfectedLinkEventCrossRef, _foreignKeysInfectedLinkEventCrossRef, _indicesInfectedLinkEventCrossRef);
        final b4.f_2 _existingInfectedLinkEventCrossRef = b4.f_2.a(_db, "infected_link_event_cross_ref");
        if (! _infoInfectedLinkEventCrossRef.equals(_existingInfectedLinkEventCrossRef)) {
          return new v_2.c_2(false, "infected_link_event_cross_ref(com.lantavia.valdenor.sdk.database.InfectedLinkEventCrossRef).\n"
                  + " Expected:\n" + _infoInfectedLinkEventCrossRef + "\n"
                  + " Found:\n" + _existingInfectedLinkEventCrossRef);
        }
        // Reached only when all three tables match.
        return new v_2.c_2(true, null);
      }
    }, "61a082ffd5b1dbdd5751b7a4a3053832", "55f63da3e827bbf48649334706719847");
    final h_2.b_2 _sqliteConfig = h_2.b_2.a(config.a).d(config.b).c(_openCallback).b();
    final h_2 _helper = config.c.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<a4.b_2> getAutoMigrations(
      final Map<Class<? extends a4.a_2>, a4.a_2> autoMigrationSpecsMap) {
    // No auto-migrations are defined, so both the list and the spec set are empty.
    return new ArrayList<a4.b_2>();
  }

  @Override
  public Set<Class<? extends a4.a_2>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends a4.a_2>>();
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(MaliciousEventsDao.class, InfectedLinkDaoImpl.getDependencies());
    return _typeConvertersMap;
  }
}
