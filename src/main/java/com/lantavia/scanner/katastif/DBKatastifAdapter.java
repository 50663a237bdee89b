/*
 * Keeps a local SQLite table of package names, each with an integer flag and an optional bundle
 * id, behind one shared instance built on DatabaseHelper. create(Context) has to run before
 * getInstance() returns anything but null. The helper calls back onCreate or onUpgrade on this
 * object, which build the table or add the bundle column to a version 1 store. Rows are added one
 * at a time or from a list, read back all at once as UploadData objects, counted, and removed by
 * name or all together.
 */
package com.lantavia.scanner.katastif;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.bd.android.shared.BDUtils;

import app.cloud.DatabaseHelper;

import java.util.ArrayList;

public class DBKatastifAdapter implements DatabaseHelper.Listener {
	/**
	 * Raising this past 2 makes the helper call onUpgrade, which handles only the step from a
	 * version below 2.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_NAME = "packages";
	private static final String TABLE_NOT_UPLOADED = "not_uploaded";

	private static final String KEY_ID = "ID";
	private static final String KEY_PKGNAME = "PKGNAME";
	private static final String KEY_ISFILE = "ISFILE";
	private static final String KEY_BUNDLEID = "BUNDLEID";

	private DatabaseHelper mDBGenAdapter = null;

	/**
	 * Set once by create; later create calls keep the first instance and the Context it was built
	 * with.
	 */
	private static DBKatastifAdapter mInstance;

	private DBKatastifAdapter(Context context) {
		mDBGenAdapter = new DatabaseHelper(context, DATABASE_NAME,
				DATABASE_VERSION, this);
	}

	/**
	 * Returns without effect once an instance exists, so the first Context passed in is the one
	 * the database uses.
	 */
	public static void create(Context context) {
		if (mInstance == null)
			mInstance = new DBKatastifAdapter(context);
	}

	private void createNotUploadedTable(SQLiteDatabase db) {
		try {
			// IF NOT EXISTS makes repeated calls harmless, and the unique constraint on PKGNAME
			// means a name already stored cannot get a second row.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NOT_UPLOADED + "("
					+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_PKGNAME + " TEXT unique,"
					+ KEY_ISFILE + " INTEGER, " + KEY_BUNDLEID + " TEXT)");
		} catch (SQLException ex) {
			// Creation errors are logged and swallowed, so the caller of onCreate sees no
			// exception.
			BDUtils.logDebugError(null, "SCAN SDK - DBHandler " + ex.toString());
		}
	}

	public static DBKatastifAdapter getInstance() {
		return mInstance;
	}

	/**
	 * A null bundleId is stored as NULL in the BUNDLEID column.
	 */
	public void addPackage(String packageName, int isFile, String bundleId) {
		if (mDBGenAdapter == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(KEY_PKGNAME, packageName);
		values.put(KEY_ISFILE, isFile);
		values.put(KEY_BUNDLEID, bundleId);

		mDBGenAdapter.insertRow(TABLE_NOT_UPLOADED, values);
	}

	public void addPackage(String packageName, int isFile) {
		addPackage(packageName, isFile, null);
	}

	/**
	 * Builds every value set first, then inserts them with one insertRow call each; only name and
	 * flag are put, so these rows have a NULL bundle id.
	 */
	public void addPackages(ArrayList<UploadData> uploadData) {
		if (mDBGenAdapter == null || uploadData == null) {
			return;
		}

		ArrayList<ContentValues> mList = new ArrayList<ContentValues>(
				uploadData.size());
		for (UploadData data : uploadData) {
			ContentValues cv = new ContentValues();
			cv.put(KEY_PKGNAME, data.getPkgname());
			cv.put(KEY_ISFILE, data.getIsFile());
			mList.add(cv);
		}
		for (ContentValues values : mList) {
			mDBGenAdapter.insertRow(TABLE_NOT_UPLOADED, values);
		}
	}

	public int countPackages() {
		Cursor cursor = mDBGenAdapter.rawQuery("SELECT * FROM"
				+ " " + TABLE_NOT_UPLOADED, null);
		if (cursor != null) {
			int ret = cursor.getCount();
			cursor.close();
			// getCount gives the row count; -1 marks the case where the query returned no cursor.
			return ret >= 0 ? ret : -1;
		}
		return -1;
	}

	public void deletePackage(String packageName) {
		if (mDBGenAdapter == null) {
			return;
		}
		// single quotes are doubled so the name stays a string literal
		String selection = KEY_PKGNAME + "=" + "'" + String.valueOf(packageName).replace("'", "''") + "'";
		mDBGenAdapter.deleteRows(TABLE_NOT_UPLOADED, selection);
	}

	public void deletePackages() {
		if (mDBGenAdapter == null) {
			return;
		}
		mDBGenAdapter.clearTable(TABLE_NOT_UPLOADED);
	}

	/**
	 * Returns null when the helper or the cursor is missing, and an empty list when the table has
	 * no rows.
	 */
	public ArrayList<UploadData> getAllPackages() {
		if (mDBGenAdapter == null) {
			return null;
		}
		Cursor cursor = mDBGenAdapter.rawQuery("SELECT" + " "
				+ " * FROM " + TABLE_NOT_UPLOADED,
				null);
		if (cursor == null) {
			return null;
		}

		ArrayList<UploadData> mList = new ArrayList<UploadData>();
		// moveToFirst is false on an empty table, so the column lookups and the loop are skipped;
		// the indexes are looked up once and reused for every row.
		if (cursor.moveToFirst()) {
			int pckNameColIdx = cursor.getColumnIndex(KEY_PKGNAME);
			int isFileColIdx = cursor.getColumnIndex(KEY_ISFILE);
			int bundleIdColIdx = cursor.getColumnIndex(KEY_BUNDLEID);

			do {
				mList.add(new UploadData(cursor.getString(pckNameColIdx),
						cursor.getInt(isFileColIdx),
						cursor.getString(bundleIdColIdx)));
			} while (cursor.moveToNext());
		}
		// The cursor is closed on both the empty and the filled path before the list is returned.
		cursor.close();
		return mList;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createNotUploadedTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Tables made at version 1 have no BUNDLEID column; this adds it, and a failure is only
		// logged.
		if (oldVersion < 2 && newVersion >= 2) {
			try {
				db.execSQL("ALTER TABLE " + TABLE_NOT_UPLOADED
						+ " ADD " + KEY_BUNDLEID + " TEXT");
			} catch (SQLException ex) {
				BDUtils.logDebugError(null, "SCAN SDK - DBHandler " + ex.toString());
			}
		}
	}
}
