package com.lantavia.security.reports.scanned.urls.data;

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

import dao.ScannedUrlDao;
import dao.ScannedUrlDao_Impl;

/**
 * The implementation Room's compiler makes for ScannedUrlsDatabase (Room.databaseBuilder looks it
 * up by this name): the scanned_urls table, version 1.
 */
public final class ScannedUrlsDatabase_Impl extends ScannedUrlsDatabase {
	private volatile ScannedUrlDao scannedUrlDao;

	@Override
	public ScannedUrlDao getScannedUrlDao() {
		if (this.scannedUrlDao != null) {
			return this.scannedUrlDao;
		}
		synchronized (this) {
			if (this.scannedUrlDao == null) {
				this.scannedUrlDao = new ScannedUrlDao_Impl(this);
			}
			return this.scannedUrlDao;
		}
	}

	@Override
	public void clearAllTables() {
		super.assertNotMainThread();
		SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
		try {
			super.beginTransaction();
			_db.execSQL("DELETE FROM `scanned_urls`");
			super.setTransactionSuccessful();
		} finally {
			super.endTransaction();
			_db.query("PRAGMA wal_checkpoint(FULL)").close();
			if (!_db.inTransaction()) {
				_db.execSQL("VACUUM");
			}
		}
	}

	@Override
	protected InvalidationTracker createInvalidationTracker() {
		return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), "scanned_urls");
	}

	@Override
	protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
		RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
			@Override
			public void createAllTables(SupportSQLiteDatabase _db) {
				_db.execSQL("CREATE TABLE IF NOT EXISTS `scanned_urls` (`date` TEXT NOT NULL, `hour` INTEGER NOT NULL, `count` INTEGER NOT NULL, PRIMARY KEY(`date`, `hour`))");
				_db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
				_db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '03a09c6ce78cbdd040f0e74efba5ba66')");
			}

			@Override
			public void dropAllTables(SupportSQLiteDatabase _db) {
				_db.execSQL("DROP TABLE IF EXISTS `scanned_urls`");
				if (ScannedUrlsDatabase_Impl.this.mCallbacks != null) {
					for (RoomDatabase.Callback callback : ScannedUrlsDatabase_Impl.this.mCallbacks) {
						callback.onDestructiveMigration(_db);
					}
				}
			}

			@Override
			public void onCreate(SupportSQLiteDatabase _db) {
				if (ScannedUrlsDatabase_Impl.this.mCallbacks != null) {
					for (RoomDatabase.Callback callback : ScannedUrlsDatabase_Impl.this.mCallbacks) {
						callback.onCreate(_db);
					}
				}
			}

			@Override
			public void onOpen(SupportSQLiteDatabase _db) {
				ScannedUrlsDatabase_Impl.this.mDatabase = _db;
				ScannedUrlsDatabase_Impl.this.internalInitInvalidationTracker(_db);
				if (ScannedUrlsDatabase_Impl.this.mCallbacks != null) {
					for (RoomDatabase.Callback callback : ScannedUrlsDatabase_Impl.this.mCallbacks) {
						callback.onOpen(_db);
					}
				}
			}

			@Override
			public void onPreMigrate(SupportSQLiteDatabase _db) {
				DBUtil.dropFtsSyncTriggers(_db);
			}

			@Override
			public void onPostMigrate(SupportSQLiteDatabase _db) {
			}

			@Override
			public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
				HashMap<String, TableInfo.Column> _columns = new HashMap<>(3);
				_columns.put("date", new TableInfo.Column("date", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
				_columns.put("hour", new TableInfo.Column("hour", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
				_columns.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				TableInfo _info = new TableInfo("scanned_urls", _columns, new HashSet<>(0), new HashSet<>(0));
				TableInfo _existing = TableInfo.read(_db, "scanned_urls");
				if (!_info.equals(_existing)) {
					return new RoomOpenHelper.ValidationResult(false, "scanned_urls(com.lantavia.security.reports.scanned.urls.data.ScannedUrls).\n Expected:\n" + _info + "\n Found:\n" + _existing);
				}
				return new RoomOpenHelper.ValidationResult(true, null);
			}
		}, "03a09c6ce78cbdd040f0e74efba5ba66", "03a09c6ce78cbdd040f0e74efba5ba66");
		SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
		return config.sqliteOpenHelperFactory.create(_sqliteConfig);
	}

	@Override
	public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
		return new ArrayList<>();
	}

	@Override
	public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
		return new HashSet<>();
	}

	@Override
	protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
		HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
		_typeConvertersMap.put(ScannedUrlDao.class, ScannedUrlDao_Impl.getRequiredConverters());
		return _typeConvertersMap;
	}
}
