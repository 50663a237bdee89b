package app.packages;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lantavia.lambada.shared.context.AppContext;
import com.lantavia.lambada.sql.CorruptedEntryException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.clean.ControlStage;
import reporting.ErrorReporter;
import app.evrovio.Logger;
import com.bd.android.shared.BDUtils;

/**
 * Base for stores holding one "entry" table. Each row has a JSON payload, t in epoch seconds and
 * v, the app version at insert time. Access is serialized by synchronizing on the instance.
 */
public abstract class EntryDatabase extends SQLiteOpenHelper
{

	public EntryDatabase(final AppContext appContext, final String name, final int version)
	{
		super(appContext, name, null, version);

		limits = ControlStage.getInstance(appContext);
		db = this.getWritableDatabase();
	}

	private synchronized void insertTrimmed(final ContentValues cv)
	{
		final long entryCount = DatabaseUtils.queryNumEntries(db, "entry");
		final long maxEntries = limits.getLocalEventsDbLimit();

		// When the number of entries exceeds the limit by more than 1024, trim the oldest ones
		if (entryCount > maxEntries + 1024)
		{
			final String clause = String.format(Locale.ENGLISH, "%s IN (SELECT %s FROM %s ORDER BY %s ASC LIMIT ?)", "_id", "_id", "entry", "t");
			db.delete("entry", clause, new String[]{String.valueOf(entryCount - maxEntries)});
		}

		db.insert("entry", null, cv);
	}

	/**
	 * Reads up to sampleCount oldest rows, but returns only one batch: rows sharing the v of the
	 * first row with a non-null version. Reading stops at the first different version. Rows with a
	 * null version or bad JSON are deleted. Returns null when the table is empty or every sampled
	 * row lacks a version.
	 */
	public ArrayList<StoredEntry> loadEntries(int sampleCount) {
		final ArrayList<StoredEntry> result = new ArrayList<>();
		final ArrayList<String> entriesToRemove = new ArrayList<>();
		String json, entryId, version, currentVersion = null, corruptedVersionEntry = null, corruptedCurrentEntry = null;

		synchronized (this) {
			boolean corruptedCurrentVersion = false, corruptedVersion = false;
			// The limit applies before filtering, so the result can hold fewer than sampleCount
			// entries.
			final Cursor cursor = db.query("entry", null, null, null, null, null, "t ASC", Integer.toString(sampleCount));
			if (!cursor.moveToFirst()) {
				cursor.close();
				return null;
			}

			do {
				currentVersion = cursor.getString(cursor.getColumnIndex("v"));
				if (currentVersion == null) {
					entryId = cursor.getString(cursor.getColumnIndex("_id"));
					if (entryId != null) {
						entriesToRemove.add(entryId);
					}
					if (corruptedCurrentEntry == null) {
						corruptedCurrentEntry = cursor.getString(cursor.getColumnIndex("json"));
					}
					corruptedCurrentVersion = true;
				} else {
					break;
				}
			} while(cursor.moveToNext());

			if (corruptedCurrentVersion) {
				errorReporter.report(new CorruptedEntryException("current version corrupted", corruptedCurrentEntry));
			}

			if (cursor.isAfterLast()) {
				cursor.close();
				if (!entriesToRemove.isEmpty()) {
					deleteEntries(entriesToRemove);
				}
				return null;
			}

			do {
				entryId = cursor.getString(cursor.getColumnIndex("_id"));
				json = cursor.getString(cursor.getColumnIndex("json"));
				version = cursor.getString(cursor.getColumnIndex("v"));

				if ((version != null) && (!version.equals(currentVersion))) {
					break;
				} else {
					if (version == null) {
						if (corruptedVersionEntry == null) {
							corruptedVersionEntry = json;
						}
						entriesToRemove.add(entryId);
						corruptedVersion = true;
					} else {
						try {
							final StoredEntry storedEntry = new StoredEntry(entryId, new JSONObject(json), version);
							result.add(storedEntry);
						} catch (JSONException e) {
							logger.warn(tag, "Corrupt json found in database. Will delete it");
							entriesToRemove.add(entryId);
							errorReporter.report(e);
						}
					}
				}
			} while (cursor.moveToNext());

			cursor.close();

			if (corruptedVersion) {
				errorReporter.report(new CorruptedEntryException("corrupted version in table", corruptedVersionEntry));
			}
		}

		if (!entriesToRemove.isEmpty()) {
			deleteEntries(entriesToRemove);
		}
		return result;
	}

	public boolean hasEntry(JSONObject payload) throws JSONException {
		final ArrayList<StoredEntry> result = new ArrayList<>();
		synchronized (this) {
			// Matches by exact text of payload.toString(), so key order and formatting must equal
			// the stored string.
			final Cursor cursor = db.query("entry", null, "json = ?", new String[]{payload.toString()}, null, null, "t ASC", null);
			if(!cursor.moveToFirst()) {
				cursor.close();
				return false;
			}

			cursor.close();
			return true;
		}
	}

	public void addEntry(final JSONObject json)
	{
		final ContentValues cv = new ContentValues();
		cv.put("json", json.toString());
		// Seconds resolution, so rows added within the same second tie in the trim order.
		final long ts = System.currentTimeMillis() / 1000L;
		cv.put("t", ts);
		cv.put("v", BDUtils.getVersionCode(AppContext.requireInstance()));
		insertTrimmed(cv);
	}

	public synchronized void deleteEntries(List<String> entryIds)
	{
		// Ids are joined unquoted, so the list must be non-empty. An empty list would produce "IN
		// ()". A count mismatch is reported, not thrown.
		String clause = " _ID IN (" + TextUtils.join(",", entryIds) + ")";
		int entryIdsSize = entryIds.size();
		int deletedRows = db.delete("entry", clause, null);
		if(entryIdsSize != deletedRows) {
			String reportMessage = String.format(Locale.UK, "Expected to delete %d, actually deleted %s", entryIdsSize, deletedRows);
			errorReporter.report(new Exception(reportMessage));
		}
	}

	@Override
	public void onCreate(final SQLiteDatabase db)
	{
		final String createTable1 = "CREATE TABLE entry (_id INTEGER PRIMARY KEY,json TEXT, t INTEGER, v TEXT)";
		db.execSQL(createTable1);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		onUpgrade(db, oldVersion, newVersion);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Any version change, up or down, discards all stored entries.
		db.execSQL("DROP TABLE IF EXISTS entry");
		onCreate(db);
	}

	private final ControlStage limits;
	private final SQLiteDatabase db;
	private final ErrorReporter errorReporter = ErrorReporter.getInstance();
	private final Logger logger = Logger.getInstance();
	private final String tag = logger.getTag(this);
}
