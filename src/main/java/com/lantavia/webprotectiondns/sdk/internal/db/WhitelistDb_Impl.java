/*
 * Room database implementation for a single table, whitelistedDomains, keyed by domain_name with
 * an integer domain_timeout. createOpenHelper wires a RoomOpenHelper delegate that creates, drops,
 * validates and opens the schema and forwards lifecycle events to registered callbacks. getDao
 * lazily builds one WhitelistDaoImpl bound to this database. clearAllTables empties the table
 * inside a transaction and then compacts the file. The identity hash written at creation and the
 * one given to RoomOpenHelper let Room detect a schema mismatch when opening.
 */
package com.lantavia.webprotectiondns.sdk.internal.db;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import whitelist.WhitelistDaoImpl;

public final class WhitelistDb_Impl extends WhitelistDb {
	/**
	 * Volatile so the unlocked first read in getDao sees a fully constructed DAO published by
	 * another thread.
	 */
	private volatile WhitelistDao whitelistDao;

	@Override
	public WhitelistDao getDao() {
		if (this.whitelistDao != null) {
			return this.whitelistDao;
		} else {
			// The second null check under the lock stops two threads that both passed the first
			// check from building two DAOs.
			synchronized (this) {
				if (this.whitelistDao == null) {
					this.whitelistDao = new WhitelistDaoImpl(this);
				}

				return this.whitelistDao;
			}
		}
	}

	@Override
	public void clearAllTables() {
		// Room throws here when called on the main thread unless main-thread queries were allowed.
		super.assertNotMainThread();
		SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();

		try {
			super.beginTransaction();
			_db.execSQL("DELETE FROM `whitelistedDomains`");
			super.setTransactionSuccessful();
		} finally {
			// endTransaction runs even if the delete throws; without setTransactionSuccessful the
			// delete is rolled back.
			super.endTransaction();
			// A full WAL checkpoint moves logged changes into the main file before VACUUM compacts
			// it; the cursor is closed at once because only the side effect matters.
			_db.query("PRAGMA wal_checkpoint(FULL)").close();
			// VACUUM runs only outside a transaction.
			if (!_db.inTransaction()) {
				_db.execSQL("VACUUM");
			}
		}
	}

	@Override
	protected InvalidationTracker createInvalidationTracker() {
		HashMap _shadowTablesMap = new HashMap(0);
		// Only whitelistedDomains is tracked, with no shadow tables or views, so observers are
		// notified about writes to that table alone.
		return new InvalidationTracker(this, new HashMap(0), _shadowTablesMap, "whitelistedDomains");
	}

	@Override
	protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
		// Schema version 1; RoomOpenHelper invokes these delegate methods as the database is
		// created, migrated, validated or opened.
		RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
			@Override
			public void createAllTables(SupportSQLiteDatabase _db) {
				// domain_name is the primary key, so each domain has at most one row and a second
				// insert of the same domain conflicts on the key.
				_db.execSQL("CREATE TABLE IF NOT EXISTS `whitelistedDomains` (`domain_name` TEXT NOT NULL, `domain_timeout` INTEGER NOT NULL, PRIMARY KEY(`domain_name`))");
				_db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
				// This identity hash must match the first hash passed to the RoomOpenHelper constructor
				// below; a schema change has to update both.
				_db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6271545cffd2d27ef8a96395758f7830')");
			}

			@Override
			public void dropAllTables(SupportSQLiteDatabase _db) {
				// Drops the table first, then calls onDestructiveMigration on every registered callback.
				_db.execSQL("DROP TABLE IF EXISTS `whitelistedDomains`");
				if (WhitelistDb_Impl.this.mCallbacks != null) {
					Iterator iterator = WhitelistDb_Impl.this.mCallbacks.iterator();

					while (iterator.hasNext()) {
						RoomDatabase.Callback callback = (RoomDatabase.Callback) iterator.next();
						callback.onDestructiveMigration(_db);
					}
				}

			}

			@Override
			public void onCreate(SupportSQLiteDatabase _db) {
				if (WhitelistDb_Impl.this.mCallbacks != null) {
					Iterator iterator = WhitelistDb_Impl.this.mCallbacks.iterator();

					while (iterator.hasNext()) {
						RoomDatabase.Callback callback = (RoomDatabase.Callback) iterator.next();
						callback.onCreate(_db);
					}
				}

			}

			@Override
			public void onOpen(SupportSQLiteDatabase _db) {
				// The handle is stored and the invalidation tracker set up before user onOpen
				// callbacks run, so those callbacks already see tracking active.
				WhitelistDb_Impl.this.mDatabase = _db;
				WhitelistDb_Impl.this.internalInitInvalidationTracker(_db);
				if (WhitelistDb_Impl.this.mCallbacks != null) {
					Iterator iterator = WhitelistDb_Impl.this.mCallbacks.iterator();

					while (iterator.hasNext()) {
						RoomDatabase.Callback callback = (RoomDatabase.Callback) iterator.next();
						callback.onOpen(_db);
					}
				}

			}

			@Override
			public void onPreMigrate(SupportSQLiteDatabase _db) {
				// Drops any full-text-search sync triggers before a migration starts.
				DBUtil.dropFtsSyncTriggers(_db);
			}

			@Override
			public void onPostMigrate(SupportSQLiteDatabase db) {

			}

			@Override
			public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
				// Expected columns: domain_name as TEXT, not null, primary-key position 1;
				// domain_timeout as INTEGER, not null, not part of the key.
				HashMap _columnsWhitelistedDomains = new HashMap(2);
				_columnsWhitelistedDomains.put("domain_name", new TableInfo.Column("domain_name", "TEXT", true, 1, null, 1));
				_columnsWhitelistedDomains.put("domain_timeout", new TableInfo.Column("domain_timeout", "INTEGER", true, 0, null, 1));
				HashSet _foreignKeysWhitelistedDomains = new HashSet(0);
				HashSet _indicesWhitelistedDomains = new HashSet(0);
				TableInfo _infoWhitelistedDomains = new TableInfo("whitelistedDomains", _columnsWhitelistedDomains, _foreignKeysWhitelistedDomains, _indicesWhitelistedDomains);
				TableInfo _existingWhitelistedDomains = TableInfo.read(_db, "whitelistedDomains");
				// Any difference between the expected and the on-disk table, such as a changed
				// type, nullability, key or an extra column, fails validation with both
				// descriptions in the message.
				if (!_infoWhitelistedDomains.equals(_existingWhitelistedDomains)) {
					return new RoomOpenHelper.ValidationResult(false, "whitelistedDomains(com.lantavia.webprotectiondns.sdk.internal.db.WhitelistObj).\n Expected:\n" + _infoWhitelistedDomains + "\n" + " Found:\n" + _existingWhitelistedDomains);
				} else {
					return new RoomOpenHelper.ValidationResult(true, null);
				}
			}
		}, "6271545cffd2d27ef8a96395758f7830", "ff7790ecdc03f6fe58056cd970048de1");
		// The helper uses the configured factory and file name; opening it drives the delegate
		// above.
		SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
		return config.sqliteOpenHelperFactory.create(_sqliteConfig);
	}

	@Override
	public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
		// No auto-migrations are declared, so none are returned.
		return new ArrayList();
	}

	@Override
	public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
		return new HashSet();
	}

	@Override
	protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
		HashMap _typeConvertersMap = new HashMap();
		// Room checks that the type converters each DAO needs were supplied; the list comes from
		// WhitelistDaoImpl.
		_typeConvertersMap.put(WhitelistDao.class, WhitelistDaoImpl.getRequiredConverters());
		return _typeConvertersMap;
	}
}
