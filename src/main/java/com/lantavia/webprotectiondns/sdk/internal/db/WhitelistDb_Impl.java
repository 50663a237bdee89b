package com.lantavia.webprotectiondns.sdk.internal.db;

import androidx.room.InvalidationTracker;
import e4.g_2;
import e4.h_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import whitelist.WhitelistDao;
import whitelist.WhitelistDaoImpl;
import z3.s_2;
import z3.v_2;

public final class WhitelistDb_Impl extends WhitelistDb {
	private volatile WhitelistDao whitelistDao;

	/**
	 * Double-checked lazy creation: the volatile field lets other threads see the finished DAO,
	 * and the lock keeps it to one DAO per database.
	 */
	@Override
	public WhitelistDao getDao() {
		if (this.whitelistDao != null) {
			return this.whitelistDao;
		} else {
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
		// Throws if called on the main thread.
		super.assertNotMainThread();
		g_2 _db = super.getOpenHelper().m0();

		try {
			super.beginTransaction();
			// The delete runs inside the transaction, so a failure leaves the rows in place.
			_db.w("DELETE FROM `whitelistedDomains`");
			super.setTransactionSuccessful();
		} finally {
			// The checkpoint and VACUUM come after endTransaction, in finally, so they run even
			// when the delete throws; SQLite refuses VACUUM inside an open transaction.
			super.endTransaction();
			_db.o0("PRAGMA wal_checkpoint(FULL)").close();
			// VACUUM runs only when V0() returns false.
			if (!_db.V0()) {
				_db.w("VACUUM");
			}
		}
	}

	@Override
	protected InvalidationTracker createInvalidationTracker() {
		HashMap _shadowTablesMap = new HashMap(0);
		return new InvalidationTracker(this, new HashMap(0), _shadowTablesMap, "whitelistedDomains");
	}

	@Override
	protected h_2 createOpenHelper(z3.h_2 config) {
		v_2 _openCallback = new v_2(config, new v_2.b_2(1) {
			@Override
			public void createAllTables(g_2 _db) {
				// domain_name is the primary key, so there is one row per domain; both columns
				// reject null.
				_db.w("CREATE TABLE IF NOT EXISTS `whitelistedDomains` (`domain_name` TEXT NOT NULL, `domain_timeout` INTEGER NOT NULL, PRIMARY KEY(`domain_name`))");
				_db.w("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
				// This identity hash must match the first hash passed to the v_2 constructor
				// below; a schema change has to update both.
				_db.w("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6271545cffd2d27ef8a96395758f7830')");
			}

			@Override
			public void dropAllTables(g_2 _db) {
				// Drops the table first, then calls b on every registered callback.
				_db.w("DROP TABLE IF EXISTS `whitelistedDomains`");
				if (WhitelistDb_Impl.this.mCallbacks != null) {
					Iterator iterator = WhitelistDb_Impl.this.mCallbacks.iterator();

					while (iterator.hasNext()) {
						s_2.b_2 callback = (s_2.b_2) iterator.next();
						callback.b(_db);
					}
				}

			}

			@Override
			public void onCreate(g_2 _db) {
				if (WhitelistDb_Impl.this.mCallbacks != null) {
					Iterator iterator = WhitelistDb_Impl.this.mCallbacks.iterator();

					while (iterator.hasNext()) {
						s_2.b_2 callback = (s_2.b_2) iterator.next();
						callback.a(_db);
					}
				}

			}

			@Override
			public void onOpen(g_2 _db) {
				// The database is stored and the invalidation tracker set up before callbacks run,
				// so they see an initialized database.
				WhitelistDb_Impl.this.mDatabase = _db;
				WhitelistDb_Impl.this.internalInitInvalidationTracker(_db);
				if (WhitelistDb_Impl.this.mCallbacks != null) {
					Iterator iterator = WhitelistDb_Impl.this.mCallbacks.iterator();

					while (iterator.hasNext()) {
						s_2.b_2 callback = (s_2.b_2) iterator.next();
						callback.c(_db);
					}
				}

			}

			@Override
			public void onPreMigrate(g_2 _db) {
				b4.b_2.b(_db);
			}

			@Override
			public void onPostMigrate(g_2 db) {

			}

			@Override
			public v_2.c_2 onValidateSchema(g_2 _db) {
				HashMap _columnsWhitelistedDomains = new HashMap(2);
				// Expected schema: domain_name TEXT, not null, primary key position 1;
				// domain_timeout INTEGER, not null, not part of the key.
				_columnsWhitelistedDomains.put("domain_name", new b4.f_2.a_2("domain_name", "TEXT", true, 1, null, 1));
				_columnsWhitelistedDomains.put("domain_timeout", new b4.f_2.a_2("domain_timeout", "INTEGER", true, 0, null, 1));
				HashSet _foreignKeysWhitelistedDomains = new HashSet(0);
				HashSet _indicesWhitelistedDomains = new HashSet(0);
				b4.f_2 _infoWhitelistedDomains = new b4.f_2("whitelistedDomains", _columnsWhitelistedDomains, _foreignKeysWhitelistedDomains, _indicesWhitelistedDomains);
				b4.f_2 _existingWhitelistedDomains = b4.f_2.a(_db, "whitelistedDomains");
				// Validation fails on any difference in columns, foreign keys or indices; the
				// message carries both the expected and the found table info.
				if (!_infoWhitelistedDomains.equals(_existingWhitelistedDomains)) {
					return new v_2.c_2(false, "whitelistedDomains(com.lantavia.webprotectiondns.sdk.internal.db.WhitelistObj).\n Expected:\n" + _infoWhitelistedDomains + "\n" + " Found:\n" + _existingWhitelistedDomains);
				} else {
					return new v_2.c_2(true, null);
				}
			}
		}, "6271545cffd2d27ef8a96395758f7830", "ff7790ecdc03f6fe58056cd970048de1");
		h_2.b_2 _sqliteConfig = h_2.b_2.a(config.a).d(config.b).c(_openCallback).b();
		return config.c.a(_sqliteConfig);
	}

	@Override
	public List<a4.b_2> getAutoMigrations(Map<Class<? extends a4.a_2>, a4.a_2> autoMigrationSpecs) {
		// No automatic migrations are declared.
		return new ArrayList();
	}

	@Override
	public Set<Class<? extends a4.a_2>> getRequiredAutoMigrationSpecs() {
		return new HashSet();
	}

	@Override
	protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
		HashMap _typeConvertersMap = new HashMap();
		_typeConvertersMap.put(WhitelistDao.class, WhitelistDaoImpl.getRequiredConverters());
		return _typeConvertersMap;
	}
}
