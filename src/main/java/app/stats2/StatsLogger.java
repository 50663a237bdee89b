/*
 * Static front end that turns scan results, threats, URLs and packages into StatRecords and
 * EventRecords and writes them through the shared StatsDatabase. init must run first: it keeps a
 * weak context reference and fetches the database instance, and until then every report method
 * returns without writing, while countEvents gives -1 and getEvents gives null. reportUrl and
 * reportPackage query before inserting, so a URL or package is stored once and a package event is
 * skipped when one for the same source is under a minute old; the other reports always insert. A
 * notifications flag lives separately in shared preferences and never touches the database.
 */
package app.stats2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import time.Clock;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class does the logic of the reports, it will add to the db if the reports are not duplicated.
 * It provides the static methods to report from the apps to the db
 */
public class StatsLogger
{

    private static final String PREF_FILE = "STATS";
    private static final String PREF_SHOW_NOTIF = "NOTIFICATIONS";

    private static final String RESULT_JSON = "RESULT";
    private static final String PACKAGE = "PACKAGE";
    private static final String THREAT = "THREAT";
    private static final String URL = "URL";

    /**
     * Stat type codes written to the TYPE column: 1 threat, 3 URL, 4 package (StatRecord.PACKAGE),
     * 5 package result and 6 scan result. PACKAGE_RESULT shares the value 5 with
     * EventRecord.PACKAGE_EVENT, but the two go to different tables.
     */
    private static final int THREAT_FOUND = 1;
    private static final int URL_FOUND = StatRecord.URL;
    private static final int PACKAGE_RESULT = 5;
    private static final int RESULT = 6;

    /**
     * Weak, so holding it does not keep the context alive.
     */
    private static WeakReference<Context> contextRef = null;
    private static StatsDatabase database = null;

    public static void close()
    {
        if (database != null)
        {
            database.close();
        }
    }

    /**
     * -1 means init has not run, distinct from the 0 that StatsDatabase returns for no rows or a
     * failed query.
     */
    public static int countEvents(String selection, String[] selectionArgs)
    {
        return (database == null) ? -1 : database.countEvents(selection, selectionArgs);
    }

    public static void clearEvents()
    {
        if (database != null)
        {
            database.clearTable(StatsDatabase.EVENTS_TABLE_NAME);
        }
    }

     public static void clearStats()
    {
        if (database != null)
        {
            database.clearTable(StatsDatabase.STATS_TABLE_NAME);
        }
    }

    /**
     * apply writes in the background; isNotificationsEnabled reads the same file and key back.
     */
    public static void setNotificationsEnabled(final Context context, final boolean enabled)
    {
        final SharedPreferences settings = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREF_SHOW_NOTIF, enabled);
        editor.apply();
    }

    public static LinkedList<EventRecord> getEvents()
    {
        return database == null ? null : database.getEvents();
    }

    /**
     * Synchronized on the class; a repeat call replaces the context reference, but
     * StatsDatabase.init keeps its first instance, so database stays the same object.
     */
    public static synchronized void init (Context context)
    {
        contextRef = new WeakReference<>(context);
        StatsDatabase.init(context);
        database = StatsDatabase.getInstance();
    }


    /**
     * Report the number of threats found during a scan.
     */
    public static void reportResult (int threats)
    {
        if (database == null)
        {
            return;
        }
        JSONObject obj = new JSONObject();
        try
        {
            obj.put(RESULT_JSON, threats);
        }
        catch (JSONException e)
        {
            return;
        }
        StatRecord rec = new StatRecord();
        rec.type = RESULT;
        rec.time = Clock.now();
        // For three threats DATA becomes {"RESULT":3}.
        rec.data = obj.toString();
        database.insertStat(rec);
    }

    /**
     * Report the result of the scan of a package.
     */
    public static void reportPackageResult (String packageName, int threats)
    {
        if (database == null)
        {
            return;
        }
        JSONObject obj = new JSONObject();
        try
        {
            // DATA holds the keys PACKAGE and RESULT, e.g. a package with 0 threats stores its
            // name and 0.
            obj.put(PACKAGE, packageName);
            obj.put(RESULT_JSON, threats);
        }
        catch (JSONException e)
        {
            return;
        }
        StatRecord rec = new StatRecord();
        rec.type = PACKAGE_RESULT;
        rec.time = Clock.now();
        rec.data = obj.toString();
        database.insertStat(rec);
    }

    /**
     * Report a threat
     * @param packageName the package name where the threat was found
     * @param threatName the name of the threat
     * @param type the type, stored as the result
     */
    public static void reportThreat (String packageName, String threatName, int type)
    {
        if (database == null)
        {
            return;
        }
        JSONObject obj = new JSONObject();
        try
        {
            obj.put(PACKAGE, packageName);
            obj.put(THREAT, threatName);
            obj.put(RESULT_JSON, type);
        }
        catch (JSONException e)
        {
            return;
        }
        StatRecord rec = new StatRecord();
        // Always inserts, so reporting the same threat twice produces two rows.
        rec.type = THREAT_FOUND;
        rec.time = Clock.now();
        rec.data = obj.toString();
        database.insertStat(rec);
    }

    /**
     * Report a url, unless it was already reported
     * @param url the url detected
     * @param rating the rating
     */
    public static void reportUrl (URL url, int rating)
    {
        if (database == null)
        {
            return;
        }
        // The duplicate check matches by substring, so a URL contained in one already stored is
        // skipped.
        if (!database.hasUrlStat(url))
        {
            JSONObject obj = new JSONObject();
            try
            {
                // Stored under the key URL, the same key hasUrlStat reads back.
                obj.put(URL, url.toString());
                obj.put(RESULT_JSON, rating);
            }
            catch (JSONException e)
            {
                return;
            }
            StatRecord rec = new StatRecord();
            rec.type = URL_FOUND;
            rec.time = Clock.now();
            rec.data = obj.toString();
            database.insertStat(rec);
        }
    }

    /**
     * Report a package once, and add an event for {@code where} unless one was added in the last minute
     * @param packageName the package name detected
     */
    public static void reportPackage (String packageName, String where)
    {
        if (database == null)
        {
            return;
        }
        // The package stat is stored only if hasStat finds no PACKAGE row with this name; the
        // event step below runs either way.
        if (database.hasStat(packageName))
        {
        }
        else
        {
            StatRecord record = new StatRecord();
            record.type = StatRecord.PACKAGE;
            record.time = Clock.now();
            // DATA must stay the bare package name, not JSON, since hasStat compares that column
            // directly with the name.
            record.data = packageName;
            database.insertStat(record);
        }
        final DateFormat format = DateFormat.getDateTimeInstance();
        // now uses the default date-time format, which hasRecentEvent parses back; if parsing
        // fails there, the check returns false and an event is added.
        final String now = format.format(Calendar.getInstance().getTime());
        // The event is keyed by where, not packageName, so the one-minute check is per source; an
        // empty or null where skips only the event, not the stat above.
        if ((TextUtils.isEmpty(where))
                || (database.hasRecentEvent(where, now)))
        {
        }
        else
        {
            EventRecord ev = new EventRecord(where, now, EventRecord.PACKAGE_EVENT);
            database.insertEvent(ev);
        }
    }

    /**
     * Inserts as given, with no recent-event check; insertEvent ignores a null event.
     */
    public static void addEvent (EventRecord event)
    {
        if (database == null) return;
        database.insertEvent(event);
    }

    /**
     * Defaults to true when the flag has never been set.
     */
    public static boolean isNotificationsEnabled(final Context context)
    {
        final SharedPreferences settings = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return settings.getBoolean(PREF_SHOW_NOTIF, true);
    }



}
