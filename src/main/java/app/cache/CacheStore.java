package app.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores timed scan results in cache and records each hit in logs. All times are seconds since the
 * epoch.
 */
public class CacheStore {
    private final CacheDbHelper dbHelper;

    public CacheStore(Context context) {
        this.dbHelper = CacheDbHelper.getInstance(context);
    }

    private void deleteRows(String table, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(table, selection, selectionArgs);
    }

    /**
     * Counts the rows before every insert. Once a table holds 20,000 rows, the call throws
     * IllegalStateException and writes nothing.
     */
    private void insertRow(String table, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rows = DatabaseUtils.queryNumEntries(db, table);
        // stop writing once the table has reached its maximum size
        long maxRows = 20000;
        if (rows >= maxRows) {
            throw new IllegalStateException("table too large: " + table + " with size " + rows);
        }
        db.insert(table, null, values);
    }

    /**
     * Inclusive: rows whose t equals timestamp are deleted as well.
     */
    public void deleteLogsBefore(long timestamp) {
        deleteRows("logs", "t <= ?", new String[]{Long.toString(timestamp)});
    }

    /**
     * ttl is in seconds and must be positive. If md5 already exists, the UNIQUE constraint stops
     * the insert, and SQLiteDatabase.insert returns -1 instead of throwing, so the old entry
     * stays.
     */
    public void putCache(String md5, String pkg, int type, String message, long ttl) {
        if (ttl <= 0) {
            throw new IllegalArgumentException("invalid ttl");
        }
        // Seconds, to match ttl and the expiry check in getCache.
        long timestamp = System.currentTimeMillis() / 1000;
        ContentValues values = new ContentValues();
        values.put("md5", md5);
        values.put("pkg", pkg);
        values.put("c", type);
        values.put("m", message);
        values.put("t", timestamp);
        values.put("ttl", ttl);
        insertRow("cache", values);
    }

    /**
     * Gets the cache hit and writes into the logs table.
     * -> expired cache entries will be deleted
     * returns null if there is no cache hit
     */
    public CacheHit getCache(String md5) {
        long now = System.currentTimeMillis() / 1000;
        String[] projection = {
                "_id",
                "c",
                "pkg",
                "m",
                "t",
                "ttl",
        };

        String selection = "md5 = ?";
        String[] selectionArgs = {md5};

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try (Cursor cursor = db.query(
                "cache",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,           // don't group the rows
                null,            // don't filter by row groups
                null               // The sort order
        )) {
            CacheHit hit = null;
            if (cursor.moveToNext()) {
                long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("t"));
                long ttl = cursor.getLong(cursor.getColumnIndexOrThrow("ttl"));
                // Inclusive bound. With t = 1000 and ttl = 60, a lookup at 1060 is still a hit,
                // and one at 1061 is expired.
                if (timestamp + ttl >= now) {
                    int type = cursor.getInt(cursor.getColumnIndexOrThrow("c"));
                    String message = cursor.getString(cursor.getColumnIndexOrThrow("m"));
                    hit = new CacheHit(md5, type, message);

                    // update logs table
                    try {
                        String pkg = cursor.getString(cursor.getColumnIndexOrThrow("pkg"));
                        ContentValues values = new ContentValues();
                        values.put("md5", md5);
                        values.put("pkg", pkg);
                        values.put("c", type);
                        values.put("m", message);
                        values.put("t", now);
                        // SQLException and the IllegalStateException from a full logs table are
                        // ignored, so the hit is still returned.
                        insertRow("logs", values);
                    } catch (SQLException | IllegalStateException ignore) {
                    }

                } else {
                    // delete old entry
                    deleteRows("cache", "t + ttl < ?", new String[]{Long.toString(now)});
                }

                // Guard against a second row for the same md5.
                if (cursor.moveToNext()) {
                    // should not happen because of unique md5 constraint
                    throw new IllegalStateException("unique constraint violation for " + md5);
                }
            }
            return hit;
        }
    }

    /**
     * Sorted by t ascending, so upload batches cover consecutive time ranges and deleteLogsBefore
     * on one batch leaves later batches in place.
     */
    public List<LogEntry> getLogs() {
        String[] projection = {
                "_id",
                "md5",
                "pkg",
                "c",
                "m",
                "t",
        };

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<LogEntry> logs = new ArrayList<>();
        try (Cursor cursor = db.query(
                "logs",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                null,              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,           // don't group the rows
                null,            // don't filter by row groups
                "t"               // The sort order
        )) {
            while (cursor.moveToNext()) {
                logs.add(new LogEntry(
                        cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("md5")),
                        cursor.getString(cursor.getColumnIndexOrThrow("pkg")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("c")),
                        cursor.getString(cursor.getColumnIndexOrThrow("m")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("t"))
                ));
            }
        }

        return logs;
    }

    public void clearCache() {
        // Empties only cache; logs are kept.
        deleteRows("cache", null, null);
    }

    public static class CacheHit {

        public final String md5;
        public final int type;
        public final String message;

        public CacheHit(String md5, int type, String message) {
            this.md5 = md5;
            this.type = type;
            this.message = message;
        }
    }

    public static class LogEntry {
        public final long rowId;
        public final String md5;
        public final String pkg;
        public final int type;
        public final String message;
        public final long timestamp;

        public LogEntry(long rowId, String md5, String pkg, int type, String message, long timestamp) {
            this.rowId = rowId;
            this.md5 = md5;
            this.pkg = pkg;
            this.type = type;
            this.message = message;
            this.timestamp = timestamp;
        }
    }
}
