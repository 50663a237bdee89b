package whitelist;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lantavia.webprotectiondns.sdk.internal.db.WhitelistDao;
import com.lantavia.webprotectiondns.sdk.internal.db.WhitelistEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room-style implementation of WhitelistDao over the whitelistedDomains table of WhitelistDb.
 */
public final class WhitelistDaoImpl implements WhitelistDao {
	private final RoomDatabase __db;

	public WhitelistDaoImpl(RoomDatabase __db) {
		this.__db = __db;
	}

	@Override
	public void insert(WhitelistEntry entry) {
		__db.assertNotSuspendingTransaction();
		SupportSQLiteStatement _stmt = __db.compileStatement(
				"INSERT OR REPLACE INTO `whitelistedDomains` (`domain_name`,`domain_timeout`) VALUES (?,?)");
		_stmt.bindString(1, entry.getDomain());
		_stmt.bindLong(2, entry.getTimeout());
		__db.beginTransaction();
		try {
			_stmt.executeInsert();
			__db.setTransactionSuccessful();
		} finally {
			closeQuietly(_stmt);
			__db.endTransaction();
		}
	}

	@Override
	public List<WhitelistEntry> getAll() {
		__db.assertNotSuspendingTransaction();
		Cursor _cursor = __db.query("SELECT * FROM whitelistedDomains", null);
		try {
			int _domain = _cursor.getColumnIndexOrThrow("domain_name");
			int _timeout = _cursor.getColumnIndexOrThrow("domain_timeout");
			List<WhitelistEntry> _result = new ArrayList<>(_cursor.getCount());
			while (_cursor.moveToNext()) {
				_result.add(new WhitelistEntry(_cursor.getString(_domain), _cursor.getLong(_timeout)));
			}
			return _result;
		} finally {
			_cursor.close();
		}
	}

	@Override
	public void remove(String domain) {
		execute("DELETE FROM whitelistedDomains WHERE domain_name = ?", domain);
	}

	@Override
	public void dropEvents() {
		execute("DELETE FROM whitelistedDomains", null);
	}

	private void execute(String sql, String arg) {
		__db.assertNotSuspendingTransaction();
		SupportSQLiteStatement _stmt = __db.compileStatement(sql);
		if (arg != null) {
			_stmt.bindString(1, arg);
		}
		__db.beginTransaction();
		try {
			_stmt.executeUpdateDelete();
			__db.setTransactionSuccessful();
		} finally {
			closeQuietly(_stmt);
			__db.endTransaction();
		}
	}

	private static void closeQuietly(SupportSQLiteStatement stmt) {
		try {
			stmt.close();
		} catch (IOException ignored) {
		}
	}

	public static List<Class<?>> getRequiredConverters() {
		return Collections.emptyList();
	}
}
