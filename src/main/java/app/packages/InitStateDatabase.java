package app.packages;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.event.model.EventType;
import com.lantavia.lambada.shared.context.AppContext;
import reporting.ErrorReporter;

public class InitStateDatabase extends EntryDatabase
{
	private static InitStateDatabase instance = null;
	private final SQLiteDatabase     db;

	private InitStateDatabase(final AppContext appContext)
	{
		super(appContext, "Init.State.db", 2);
		db = this.getWritableDatabase();
	}

	public static synchronized InitStateDatabase getInstance(final AppContext appContext)
	{
		if (instance == null)
			instance = new InitStateDatabase(appContext);
		return instance;
	}

	/**
	 * Returns null when no row matches. Rows with bad JSON are reported and skipped, but stay in
	 * the table.
	 */
	public ArrayList<StoredEntry> findById(int id)
	{
		final ArrayList<StoredEntry> result = new ArrayList<>();
		String entryId;
		String json;
		String version;

		synchronized (this)
		{
			// Rows are found by substring of the stored JSON, where the id must not be followed by
			// another digit. For example, id 7 becomes the pattern *"id":7[^0-9]*.
			final String[] selectionArgs = {"*\"id\":" + id + "[^0-9]*"};
			final Cursor cursor = db.query("entry", null, "json GLOB ?", selectionArgs, null, null, "t ASC", null);
			if (!cursor.moveToFirst())
			{
				cursor.close();
				return null;
			}

			do
			{
				entryId = cursor.getString(cursor.getColumnIndex("_id"));
				json = cursor.getString(cursor.getColumnIndex("json"));
				version = cursor.getString(cursor.getColumnIndex("v"));

				try
				{
					final StoredEntry storedEntry = new StoredEntry(entryId, new JSONObject(json), version);
					result.add(storedEntry);
				}
				catch (JSONException e)
				{
					ErrorReporter.getInstance().report(e);
				}
			}
			while (cursor.moveToNext());

			cursor.close();
		}

		return result;
	}

	/**
	 * Deletes the rows for this id whose package is not in installedPackages, or all of them when
	 * installedPackages is null. Returns the names of the deleted packages. Rows without "pkn" are
	 * left in place.
	 */
	public Set<String> takePackagesById(int id, Set<String> installedPackages)
	{
		final ArrayList<StoredEntry> events = findById(id);
		final List<String> entryIds = new ArrayList<>();
		final Set<String> packageNames = new HashSet<>();
		if (events != null)
		{
			String pkgName;
			for (final StoredEntry event : events)
			{
				try
				{
					pkgName = event.payload.getString("pkn");
				}
				catch (Exception e)
				{
					continue;
				}

				if (installedPackages == null || !installedPackages.contains(pkgName))
				{
					entryIds.add(event.entryId);
					packageNames.add(pkgName);
				}
			}

			if (entryIds.size() > 0)
				deleteEntries(entryIds);
		}

		return packageNames;
	}

	/**
	 * Deletes only the oldest matching install row for the package, then stops.
	 */
	public void removeEntryForPackage(final String packageName)
	{
		if (packageName == null || packageName.length() == 0)
			return;

		final ArrayList<StoredEntry> events = findById(EventType.LMB_GLOBAL_APP_INSTALL.getIntId());
		if (events != null)
		{
			String pkgName;
			for (final StoredEntry event : events)
			{
				try
				{
					pkgName = event.payload.getString("pkn");
				}
				catch (Exception e)
				{
					continue;
				}

				if (packageName.equals(pkgName))
				{
					deleteEntries(Collections.singletonList(event.entryId));
					return;
				}
			}
		}
	}
}
