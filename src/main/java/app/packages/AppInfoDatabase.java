package app.packages;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.device.AppStateManager;
import com.lantavia.lambada.shared.context.AppContext;
import reporting.ErrorReporter;
import app.evrovio.Logger;

/**
 * Keeps one AppInstallInfo per package in two places: the in-memory cache and a JSON row in
 * app_info keyed by package name. The cache is filled once, at construction. After that, lookups
 * go only to the cache and never query the table.
 */
public final class AppInfoDatabase extends SQLiteOpenHelper
{
	private static final ErrorReporter errorReporter = ErrorReporter.getInstance();
	private static final Logger        logger        = Logger.getInstance();
	private static final String        tag           = logger.getTag(AppInfoDatabase.class);

	private static AppInfoDatabase instance = null;
	private static final Object    lock     = new Object();

	private final AppStateManager  clock;
	private final SQLiteDatabase   db;
	private final ConcurrentHashMap<String, AppInstallInfo> cache;

	/**
	 * Only lastUpdateTime can change after construction.
	 */
	public static class InstallTimes
	{
		private final long firstInstallTime;
		private       long lastUpdateTime;
		private final long elapsedRealtime;
		private final long uptime;

		public long getFirstInstallTime()
		{
			return firstInstallTime;
		}

		public long getUptime()
		{
			return uptime;
		}

		public long getLastUpdateTime()
		{
			return lastUpdateTime;
		}

		public long getElapsedRealtime()
		{
			return elapsedRealtime;
		}

		public void refreshLastUpdate(PackageInfo pkgInfo) {
			lastUpdateTime = pkgInfo.lastUpdateTime;
		}

		private InstallTimes(PackageInfo pkgInfo, long elapsedRealtime, long uptime)
		{
			this(pkgInfo.firstInstallTime, pkgInfo.lastUpdateTime, elapsedRealtime, uptime);
		}

		private InstallTimes(long firstInstallTime, long lastUpdateTime, long elapsedRealtime, long uptime)
		{
			this.firstInstallTime = firstInstallTime;
			this.lastUpdateTime = lastUpdateTime;
			this.elapsedRealtime = elapsedRealtime;
			this.uptime = uptime;
		}
	}

	public static class AppInstallInfo
	{
		public final String       packageName;
		public final String       source;
		public final InstallTimes times;

		private static AppInstallInfo fromJson(JSONObject json)
		{
			try
			{
				final String pkg = json.getString("pkn");
				String src = null;
				// "src" is optional. toJson puts a null source, and org.json's put with a null
				// value removes the key, so reading it back throws here and src stays null.
				try {
					src = json.getString("src");
				} catch (JSONException ignorable) { ; }
				// The "rit", "fit", "lut" and "bc" keys are required. If any one is missing, the
				// error is reported and the whole record is dropped as null.
				final long elapsedRealtime = json.getLong("rit");
				final long firstInstallTime = json.getLong("fit");
				final long lastUpdateTime = json.getLong("lut");
				final long uptime = json.getLong("bc");

				return new AppInstallInfo(pkg, src, firstInstallTime, lastUpdateTime, elapsedRealtime, uptime);
			}
			catch (JSONException e)
			{
				errorReporter.report(e);
				return null;
			}
		}

		private JSONObject toJson()
		{
			final JSONObject json = new JSONObject();
			try
			{
				json.put("pkn", packageName);
				json.put("src", source);
				json.put("rit", times.elapsedRealtime);
				json.put("fit", times.firstInstallTime);
				json.put("lut", times.lastUpdateTime);
				json.put("bc", times.uptime);
			}
			catch (JSONException e)
			{
				errorReporter.report(e);
			}

			return json;
		}

		public void updateFrom(PackageInfo pkgInfo) {
			times.refreshLastUpdate(pkgInfo);
		}

		private AppInstallInfo(PackageInfo pkgInfo, String source, long elapsedRealtime, long uptime)
		{
			this.packageName = pkgInfo.packageName;
			this.source = source;
			this.times = new InstallTimes(pkgInfo, elapsedRealtime, uptime);
		}

		private AppInstallInfo(String packageName, String source, long firstInstallTime, long lastUpdateTime, long elapsedRealtime, long uptime)
		{
			this.packageName = packageName;
			this.source = source;
			this.times = new InstallTimes(firstInstallTime, lastUpdateTime, elapsedRealtime, uptime);
		}
	}


	private void putInfo(final AppContext context, final PackageInfo pkgInfo, String source, long elapsedRealtime, long uptime) {

		// The first record for a package fixes source, elapsedRealtime and uptime. Later calls
		// refresh only lastUpdateTime. The row is rewritten from the cached object either way.
		AppInstallInfo info = cache.get(pkgInfo.packageName);
		if (info == null) {
			info = new AppInstallInfo(pkgInfo, source, elapsedRealtime, uptime);
			cache.put(info.packageName, info);
		} else {
			info.updateFrom(pkgInfo);
		}
		persist(info);
	}

	private AppInfoDatabase(final AppContext appContext)
	{
		// Any version change, up or down, drops app_info and recreates it empty. The cache then
		// loads nothing.
		super(appContext, "App.Info.db", null, 2);
		cache = new ConcurrentHashMap<>();
		db = this.getWritableDatabase();
		clock = AppStateManager.getInstance();
		loadCache();
	}

	private boolean hasPackage(SQLiteDatabase db, String packageName)
	{
		synchronized (lock)
		{
			final Cursor cursor = db.query("app_info", new String[]{"pkn"}, "pkn = ?", new String[]{packageName}, null, null, null);
			boolean hasPkg = cursor.getCount() > 0;
			cursor.close();
			return hasPkg;
		}
	}

	/**
	 * appContext is used only by the first call. Later calls return the same instance.
	 */
	public static synchronized AppInfoDatabase getInstance(final AppContext appContext) {
		if (instance == null)
			instance = new AppInfoDatabase(appContext);
		return instance;
	}

	@SuppressLint("Range")
	private void loadCache()
	{
		final Cursor cursor;
		synchronized (lock)
		{
			// The lock is held only around each cursor call. JSON parsing happens outside it. Rows
			// that fail to parse are reported and skipped.
			cursor = db.query("app_info", new String[]{"json"}, null, null, null, null, null, null);
			if (!cursor.moveToFirst())
			{
				cursor.close();
				return;
			}
		}

		boolean moved;
		do
		{
			String json;
			synchronized (lock)
			{
				json = cursor.getString(cursor.getColumnIndex("json"));
			}

			try
			{
				final AppInstallInfo appInfo = AppInstallInfo.fromJson(new JSONObject(json));
				if (appInfo != null)
				{
					logger.info(tag, "Adding AppInstallInfo for package to cache: " + appInfo.packageName);
					cache.put(appInfo.packageName, appInfo);
				}
			}
			catch (JSONException e)
			{
				errorReporter.report(e);
			}

			synchronized (lock)
			{
				moved = cursor.moveToNext();
			}
		}
		while (moved);

		synchronized (lock)
		{
			cursor.close();
		}
	}


	private void persist(AppInstallInfo info) {
		final JSONObject json = info.toJson();
		final ContentValues cv = new ContentValues();
		cv.put("json", json.toString());

		// pkn is the primary key, so this check decides between update and insert. The check and
		// the write each take the lock separately.
		if (hasPackage(db, info.packageName))
		{
			synchronized (lock)
			{
				db.update("app_info", cv, "pkn = ?", new String[]{info.packageName});
			}
		}
		else
		{
			// The key column is set only on insert. An update leaves pkn unchanged.
			cv.put("pkn", info.packageName);
			synchronized (lock)
			{
				db.insertWithOnConflict("app_info", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
			}
		}
	}

	public void recordInstall(AppContext context, final PackageInfo pkgInfo, String source, boolean isRuntime) {
		// When isRuntime is false, both values stay 0.
		long elapsedRealtime = 0;
		long bootCount = 0;

		if (isRuntime) {
			elapsedRealtime = SystemClock.elapsedRealtime();
			bootCount = clock.getBootCount();
		}

		putInfo(context, pkgInfo, source, elapsedRealtime, bootCount);
	}

	/**
	 * Returns null for a null name rather than passing it on, because ConcurrentHashMap rejects
	 * null keys.
	 */
	public AppInstallInfo getInstallInfo(String packageName) {
		if (packageName == null)
			return null;
		return cache.get(packageName);
	}

	public void deleteByPackage(final String packageName)
	{
		cache.remove(packageName);
		// Rows are matched by the pkn primary key, which is set on insert to the package name.
		final String[] selectionArgs = {packageName};
		try
		{
			synchronized (lock)
			{
				db.delete("app_info", "pkn = ?", selectionArgs);
			}
		}
		catch (SQLException e)
		{
			errorReporter.report(e);
		}
	}

	@Override
	public void onCreate(final SQLiteDatabase db)
	{
		final String createTable = "CREATE TABLE app_info (pkn TEXT PRIMARY KEY,json TEXT)";
		db.execSQL(createTable);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		onUpgrade(db, oldVersion, newVersion);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		db.execSQL("DROP TABLE IF EXISTS app_info");
		onCreate(db);
	}
}
