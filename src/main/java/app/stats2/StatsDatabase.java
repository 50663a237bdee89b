/*
 * Wraps a DatabaseHelper as one shared instance that owns two SQLite tables, STATS and EVENTS, and
 * offers insert, query, count and clear operations over them. init must run before getInstance
 * returns anything but null, and onCreate and onUpgrade implement the helper's listener callbacks,
 * with onCreate building both tables from name and type pairs. Every query method returns a
 * default (0, false or null) when the helper is missing, logs and swallows exceptions, and closes
 * its cursor in a finally block. hasStat and hasUrlStat fetch all rows of one type and compare
 * values in Java, while hasRecentEvent also filters by package name in SQL.
 */
package app.stats2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.bd.android.shared.BDUtils;

import app.cloud.DatabaseHelper;

import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Class that does the queries on the db
 */
public class StatsDatabase implements DatabaseHelper.Listener
{

    /**
     * Package-visible so StatsLogger can pass these names to clearTable.
     */
    static final String EVENTS_TABLE_NAME = "EVENTS";
    static final String STATS_TABLE_NAME = "STATS";

    /**
     * Set once by init and stays null until then, so getInstance returns null before init has run.
     */
    private static StatsDatabase instance;

    /**
     * Each method checks this for null before use and returns a default when it is missing.
     */
    private DatabaseHelper helper = null;


    private StatsDatabase (Context context)
    {
        // Version 2 is passed to the helper, but onUpgrade changes no tables, so existing tables
        // are kept as they are.
        helper = new DatabaseHelper(context, "bdreports", 2, this);
    }

    /**
     * Builds the instance only on the first call; later calls, even with another context, keep the
     * first instance.
     */
    public static void init (Context context)
    {
        if (instance == null)
        {
            instance = new StatsDatabase(context);
        }
    }


    /**
     * Passes the table name first, then alternating column name and SQL type; this order puts _id
     * at index 0, DATA at 1, TIMESTAMP at 2 and TYPE at 3, the positions getEvents reads by
     * number.
     */
    private void createEventsTable (SQLiteDatabase db)
    {
        ArrayList<String> columns = new ArrayList<>();
        columns.add(EVENTS_TABLE_NAME);
        columns.add(Columns.EVENTS_COL_ID);
        columns.add(Columns.INTEGER_PRIMARY_KEY_AUTO_INCREMENT);
        columns.add(Columns.EVENTS_COL_DATA);
        columns.add(Columns.TEXT);
        columns.add(Columns.EVENTS_COL_TIMESTAMP);
        columns.add(Columns.TEXT);
        columns.add(Columns.EVENTS_COL_TYPE);
        columns.add(Columns.INTEGER);

        db.execSQL(helper.createTableSql(columns));
    }

    /**
     * DATA lands at index 1, the position hasStat reads by number; TIME is an integer column that
     * stores the long time from StatRecord.
     */
    private void createStatsTable (SQLiteDatabase db)
    {
        ArrayList<String> columns = new ArrayList<>();
        columns.add(STATS_TABLE_NAME);
        columns.add(Columns.STATS_COL_ID);
        columns.add(Columns.INTEGER_PRIMARY_KEY_AUTO_INCREMENT);
        columns.add(Columns.STATS_COL_DATA);
        columns.add(Columns.TEXT);
        columns.add(Columns.STATS_COL_TYPE);
        columns.add(Columns.INTEGER);
        columns.add(Columns.STATS_COL_TIME);
        columns.add(Columns.INTEGER);

        db.execSQL(helper.createTableSql(columns));
    }

      /**
       * Creates STATS before EVENTS; a SQLException is logged and swallowed, so if STATS fails
       * EVENTS is not attempted and no error reaches the caller.
       */
      @Override
      public void onCreate(SQLiteDatabase db) {

         try
        {
           createStatsTable(db);
           createEventsTable(db);
        }
        catch (SQLException e)
        {
            BDUtils.logError(null, "BDAndroidShared - DBHandler " + e.toString());
        }

    }


    /**
     * Package-visible; StatsLogger calls it only with the two table name constants.
     */
    void clearTable(final String table)
    {
        if (helper == null)
        {
            return;
        }
        helper.clearTable(table);
    }

    /**
     * Synchronized on the same instance as insertStat and insertEvent, so a close cannot run in
     * the middle of an insert; the query methods take no lock.
     */
    public synchronized void close() {
        if (helper == null) {
            return;
        }
        helper.close();
    }

    /**
     * Runs the caller's selection and arguments against EVENTS and returns the cursor's row count.
     * For example, selection "TYPE = ?" with args {"5"} counts package events; a missing helper, a
     * null cursor or a failed query all give 0.
     */
    int countEvents(String selection, String[] selectionArgs) {
        if (helper == null) {
            return 0;
        }
        Cursor cursor = null;
        int result = 0;
        try {
            cursor = helper.queryTable(EVENTS_TABLE_NAME, null, selection, selectionArgs, null, null, null);
            if (cursor != null) {
                result = cursor.getCount();
            }
        } catch (Exception e) {
            BDUtils.logError(null, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Fetches every stat of type PACKAGE (4) and compares the DATA text at column 1 with
     * packageName, returning true at the first equal value. A null packageName never equals
     * anything, so it gives false.
     */
    boolean hasStat (String packageName)
    {
        if (helper == null)
        {
            return false;
        }
        Cursor cursor = null;
        boolean result = false;
        try
        {
            // The type code is inlined as the literal text "TYPE = 4" rather than bound as a
            // selection argument.
            cursor = helper.queryTable(STATS_TABLE_NAME, null, Columns.STATS_COL_TYPE + Query.EQUALS +
                    WhereValue.getValue(StatRecord.PACKAGE), null, null, null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                do
                {
                    if (cursor.getString(1).equals(packageName))
                    {
                        result = true;
                        break;
                    }
                } while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            BDUtils.logError(null, e.toString());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Scans URL stats (type 3), parses each DATA value as JSON and checks its URL field. A null
     * url, or a row whose DATA is not valid JSON, throws inside the try and ends the scan with
     * false.
     */
    boolean hasUrlStat (URL url)
    {
        if (helper == null)
        {
            return false;
        }
        Cursor cursor = null;
        boolean result = false;
        try
        {
            // Matching is by substring of the stored URL value, so a stored URL that contains this one
            // also counts. The loop stops at the first match.
            cursor = helper.queryTable(STATS_TABLE_NAME, null, Columns.STATS_COL_TYPE + Query.EQUALS + WhereValue.getValue
                    (StatRecord.URL), null, null, null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                // Looks the column up by name once before the loop, whereas hasStat uses the fixed
                // index 1.
                final int column = cursor.getColumnIndex(Columns.STATS_COL_DATA);
                do
                {
                    // optString yields an empty string when the URL key is absent, so such a row
                    // does not match a non-empty URL.
                    if (new JSONObject(cursor.getString(column)).optString("URL").contains(url.toString()))
                    {
                        result = true;
                    }
                } while (!result && cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            BDUtils.logError(null, e.toString());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Reads every EVENTS row by column position and adds each to the front, so the list comes out
     * in reverse of the cursor's order. Returns null only when the helper is missing; a failed
     * query gives an empty list, and a failure mid-loop gives the rows read so far.
     */
    public LinkedList<EventRecord> getEvents() {
        if (helper == null) {
            return null;
        }
        Cursor cursor = null;
        LinkedList<EventRecord> records = new LinkedList<>();
        try {
            cursor = helper.queryTable(EVENTS_TABLE_NAME, null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    EventRecord record = new EventRecord(cursor.getString(1), cursor.getString(2), cursor.getInt(3));
                    records.addFirst(record);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            BDUtils.logError(null, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return records;
    }

    /**
     * Returns true if any package event (type 5) with DATA equal to packageName has a stored
     * timestamp less than one minute before now. Both strings are parsed with the default
     * date-time format, the one reportPackage writes; a parse failure is caught, logged and yields
     * false.
     */
    boolean hasRecentEvent(final String packageName, final String now)
    {
        if (helper == null)
        {
            return false;
        }
        Cursor cursor = null;
        boolean result = false;
        try
        {
            // packageName is bound through the ? placeholder, while the type code is inlined as
            // text, giving "TYPE = 5 AND DATA = ?".
            cursor = helper.queryTable(EVENTS_TABLE_NAME, null,
                    Columns.EVENTS_COL_TYPE + Query.EQUALS + WhereValue.getValue(EventRecord.PACKAGE_EVENT)
                            + Query.AND + Columns.EVENTS_COL_DATA + Query.EQUALS + "?", new String[]{packageName},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                final DateFormat format = DateFormat.getDateTimeInstance();
                do
                {
                    final String date = cursor.getString(cursor.getColumnIndex(Columns.EVENTS_COL_TIMESTAMP));
                    final Date nowDate = format.parse(date);
                    final Date prev = format.parse(now);
                    // The difference is now minus the stored time. For example, stored 10:00:00
                    // and now 10:00:45 give 45000 ms, under 60000, so true; a stored time later
                    // than now gives a negative difference, which also counts as recent.
                    if ((prev.getTime() - nowDate.getTime()) < TimeUnit.MINUTES.toMillis(1))
                    {
                        result = true;
                        break;
                    }
                } while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            BDUtils.logError(null, e.toString());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return result;
    }
    /**
     * Does nothing when the record or helper is null and performs no duplicate check, so callers
     * such as reportUrl and reportPackage check before calling.
     */
    synchronized void insertStat (StatRecord statRecord)
    {
        if (helper == null || statRecord == null)
        {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(Columns.STATS_COL_DATA, statRecord.data);
        values.put(Columns.STATS_COL_TYPE, statRecord.type);
        values.put(Columns.STATS_COL_TIME, statRecord.time);
        helper.insertRow(STATS_TABLE_NAME, values);
    }

    /**
     * Same pattern as insertStat for EVENTS; the timestamp is stored as the formatted text given,
     * not as a number.
     */
    synchronized void insertEvent(EventRecord event) {
        if (helper == null || event == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(Columns.EVENTS_COL_DATA, event.data);
        values.put(Columns.EVENTS_COL_TIMESTAMP, event.timestamp);
        values.put(Columns.EVENTS_COL_TYPE, event.type);
        helper.insertRow(EVENTS_TABLE_NAME, values);
    }

    /**
     * Returns null until init has run.
     */
    public static StatsDatabase getInstance ()
    {
        return instance;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int old, int _new)
    {
        BDUtils.logDebug("BMS", "DBSTATS adapter  - onupgrade");
    }

    /**
     * Turns an int type code into its decimal text for a where clause, e.g. 4 becomes "4".
     */
    private static class WhereValue {

        static String getValue(final int type) {
            return String.valueOf(type);
        }
    }

    /**
     * Operators are padded with spaces so that plain concatenation yields clauses such as "TYPE =
     * 5 AND DATA = ?".
     */
    private class Query
    {
        private static final String EQUALS = " = ";
        private static final String AND = " AND ";
    }

    /**
     * Both tables share the column names _id, DATA and TYPE; EVENTS adds TIMESTAMP as text and
     * STATS adds TIME as integer.
     */
    private class Columns
    {

        //types
        private static final String INTEGER_PRIMARY_KEY_AUTO_INCREMENT = "integer primary key " +
             "autoincrement";
        private static final String TEXT = "text";
        private static final String INTEGER = "integer";

        //Events columns
        private static final String EVENTS_COL_ID = "_id";

        private static final String EVENTS_COL_DATA = "DATA";

        private static final String EVENTS_COL_TIMESTAMP = "TIMESTAMP";

        private static final String EVENTS_COL_TYPE = "TYPE";

        //Stats columns
        private static final String STATS_COL_ID = "_id";

        private static final String STATS_COL_DATA = "DATA";

        private static final String STATS_COL_TYPE = "TYPE";

        private static final String STATS_COL_TIME = "TIME";
    }

}
