package dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lantavia.security.reports.scanned.urls.data.ScannedUrls;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room-style implementation of ScannedUrlDao over the scanned_urls table of ScannedUrlsDatabase.
 */
public final class ScannedUrlDao_Impl implements ScannedUrlDao {
	private final RoomDatabase __db;

	public ScannedUrlDao_Impl(RoomDatabase __db) {
		this.__db = __db;
	}

	@Override
	public List<ScannedUrls> getAll() {
		__db.assertNotSuspendingTransaction();
		Cursor _cursor = __db.query("SELECT * FROM scanned_urls", null);
		try {
			int _date = _cursor.getColumnIndexOrThrow("date");
			int _hour = _cursor.getColumnIndexOrThrow("hour");
			int _count = _cursor.getColumnIndexOrThrow("count");
			List<ScannedUrls> _result = new ArrayList<>(_cursor.getCount());
			while (_cursor.moveToNext()) {
				_result.add(new ScannedUrls(_cursor.getString(_date), _cursor.getInt(_hour), _cursor.getInt(_count)));
			}
			return _result;
		} finally {
			_cursor.close();
		}
	}

	@Override
	public void deleteAll() {
		execute("DELETE FROM scanned_urls", null);
	}

	@Override
	public void deleteEntriesOlderThan(String date) {
		execute("DELETE FROM scanned_urls WHERE date < ?", date);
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
			__db.endTransaction();
			try {
				_stmt.close();
			} catch (IOException ignored) {
			}
		}
	}

	public static List<Class<?>> getRequiredConverters() {
		return Collections.emptyList();
	}
}
