/*
 * Builds and manages a Room database with three tables at schema version 1: infected_link rows
 * keyed by url, holding a type and a scan timestamp; event rows keyed by id, holding a
 * calendar_id; and infected_link_event_cross_ref, whose (url, id) pairs link the first two
 * many-to-many. createOpenHelper wires a RoomOpenHelper delegate that creates, drops, validates
 * and opens these tables, and the open callback stores the connection and starts invalidation
 * tracking on all three. getEventDao lazily builds one InfectedLinkDaoImpl bound to this database,
 * and clearAllTables empties all three tables in one transaction, off the main thread.
 */
package com.lantavia.valdenor.sdk.database;

import app.infected.dao.InfectedLinkDaoImpl;
import app.infected.dao.MaliciousEventsDao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;


public final class MaliciousEventsDatabase_Impl extends MaliciousEventsDatabase {
  /**
   * Holds the MaliciousEventsDao returned by getEventDao. Volatile so an instance assigned under
   * the lock is seen fully constructed by threads that read it without the lock.
   */
  private volatile MaliciousEventsDao infectedLinkDao;

  @Override
  public MaliciousEventsDao getEventDao() {
    // This is the lock-free path once the DAO is built. The second null check inside synchronized
    // stops two threads that both saw null from each creating one, so all callers share a single
    // DAO per database object.
    if (infectedLinkDao != null) {
      return infectedLinkDao;
    } else {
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
    // Room rejects main-thread calls here unless main-thread queries were allowed, because the
    // deletes, checkpoint and VACUUM can block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // The three deletes share one transaction, so either every table is emptied or, if one
      // fails, none is. No foreign keys are declared, so their order does not matter.
      _db.execSQL("DELETE FROM `infected_link`");
      _db.execSQL("DELETE FROM `event`");
      _db.execSQL("DELETE FROM `infected_link_event_cross_ref`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs after the transaction ends, so the write-ahead log holding the
      // deletions is merged into the main file before VACUUM rebuilds it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction; when a caller's outer transaction is still open,
      // the file is left at its current size.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // All three tables are tracked, with no FTS shadow tables or views to map, so a write to any
    // of them marks it changed for registered observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "infected_link","event","infected_link_event_cross_ref");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Version 1 is the schema version. The hash inserted into room_master_table must equal the
    // hashes passed to RoomOpenHelper below, because Room compares the stored value with them when
    // opening an existing file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase _db) {
        // url is the only primary key column, so at most one row exists per url, and a second
        // insert with the same url breaks the key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `infected_link` (`url` TEXT NOT NULL, `type` TEXT NOT NULL, `scan_timestamp` INTEGER NOT NULL, PRIMARY KEY(`url`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `event` (`id` INTEGER NOT NULL, `calendar_id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // The composite key lets one url pair with many ids and one id with many urls, but each
        // pair is stored once. No foreign keys are declared, so a pair may name a url or id that
        // is missing from the other tables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `infected_link_event_cross_ref` (`url` TEXT NOT NULL, `id` INTEGER NOT NULL, PRIMARY KEY(`url`, `id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '61a082ffd5b1dbdd5751b7a4a3053832')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase _db) {
        // No table references another, so the drops do not depend on order.
        _db.execSQL("DROP TABLE IF EXISTS `infected_link`");
        _db.execSQL("DROP TABLE IF EXISTS `event`");
        _db.execSQL("DROP TABLE IF EXISTS `infected_link_event_cross_ref`");
        // After the drop, each registered callback is told that the data was destroyed.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase _db) {
        // The connection is stored before the tracker setup and user callbacks, since they may
        // query through it.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase _db) {
        // No FTS tables are declared in this schema, so there are no sync triggers of its own to
        // remove.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsInfectedLink = new HashMap<String, TableInfo.Column>(3);
        // The Column arguments are type, not-null flag, position within the primary key (0 means
        // not in the key), default value and source; url is key position 1.
        _columnsInfectedLink.put("url", new TableInfo.Column("url", "TEXT", true, 1, null, 1));
        _columnsInfectedLink.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsInfectedLink.put("scan_timestamp", new TableInfo.Column("scan_timestamp", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInfectedLink = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInfectedLink = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoInfectedLink = new TableInfo("infected_link", _columnsInfectedLink, _foreignKeysInfectedLink, _indicesInfectedLink);
        final TableInfo _existingInfectedLink = TableInfo.read(_db, "infected_link");
        // On a mismatch this returns at once with the table, its entity class, and the expected
        // and found layouts, so the remaining tables are not checked.
        if (! _infoInfectedLink.equals(_existingInfectedLink)) {
          return new RoomOpenHelper.ValidationResult(false, "infected_link(com.lantavia.valdenor.sdk.database.InfectedLink).\n"
                  + " Expected:\n" + _infoInfectedLink + "\n"
                  + " Found:\n" + _existingInfectedLink);
        }
        // The event table expects exactly two non-null integer columns, with id alone as the
        // primary key.
        final HashMap<String, TableInfo.Column> _columnsEvent = new HashMap<String, TableInfo.Column>(2);
        _columnsEvent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsEvent.put("calendar_id", new TableInfo.Column("calendar_id", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEvent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEvent = new TableInfo("event", _columnsEvent, _foreignKeysEvent, _indicesEvent);
        final TableInfo _existingEvent = TableInfo.read(_db, "event");
        if (! _infoEvent.equals(_existingEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "event(com.lantavia.valdenor.sdk.database.Event).\n"
                  + " Expected:\n" + _infoEvent + "\n"
                  + " Found:\n" + _existingEvent);
        }
        final HashMap<String, TableInfo.Column> _columnsInfectedLinkEventCrossRef = new HashMap<String, TableInfo.Column>(2);
        // The positions 1 and 2 follow the declared order PRIMARY KEY(`url`, `id`).
        _columnsInfectedLinkEventCrossRef.put("url", new TableInfo.Column("url", "TEXT", true, 1, null, 1));
        _columnsInfectedLinkEventCrossRef.put("id", new TableInfo.Column("id", "INTEGER", true, 2, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInfectedLinkEventCrossRef = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInfectedLinkEventCrossRef = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoInfectedLinkEventCrossRef = new TableInfo("infected_link_event_cross_ref", _columnsInfectedLinkEventCrossRef, _foreignKeysInfectedLinkEventCrossRef, _indicesInfectedLinkEventCrossRef);
        final TableInfo _existingInfectedLinkEventCrossRef = TableInfo.read(_db, "infected_link_event_cross_ref");
        if (! _infoInfectedLinkEventCrossRef.equals(_existingInfectedLinkEventCrossRef)) {
          return new RoomOpenHelper.ValidationResult(false, "infected_link_event_cross_ref(com.lantavia.valdenor.sdk.database.InfectedLinkEventCrossRef).\n"
                  + " Expected:\n" + _infoInfectedLinkEventCrossRef + "\n"
                  + " Found:\n" + _existingInfectedLinkEventCrossRef);
        }
        // Success is reported only after all three tables have matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "61a082ffd5b1dbdd5751b7a4a3053832", "55f63da3e827bbf48649334706719847");
    // The helper gets the configured name and this callback, and is created by whichever factory
    // the database configuration supplies.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return new ArrayList<Migration>();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The map is keyed by the DAO interface, and its value is the list that
    // InfectedLinkDaoImpl.getDependencies returns.
    _typeConvertersMap.put(MaliciousEventsDao.class, InfectedLinkDaoImpl.getDependencies());
    return _typeConvertersMap;
  }
}
