/*
 * Single shared SQLiteOpenHelper for the cache database. It holds a cache table keyed by a unique
 * md5 with a time-to-live, and a logs table of cache hits.
 */
package app.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class CacheDbHelper extends SQLiteOpenHelper {
    private static CacheDbHelper instance;

    private CacheDbHelper(Context context) {
        super(context, "falx_cache.db", null, 1);
    }

    /**
     * Synchronized lazy singleton: the context is required and used only on the first call, and
     * later calls return the existing helper and ignore it.
     */
    public static synchronized CacheDbHelper getInstance(Context context) {
        if (instance == null) {
            if (context == null) {
                throw new NullPointerException("context needed for initialisation but was null");
            }
            instance = new CacheDbHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String elm = "CREATE TABLE IF NOT EXISTS cache (_id INTEGER PRIMARY KEY," +
                "md5 TEXT UNIQUE," +
                "pkg TEXT," +
                "c INTEGER," +
                "m TEXT," +
                "t INTEGER, " +
                "ttl INTEGER)";

        db.execSQL(elm);

        // Unlike cache, logs allows repeated md5 values and has no ttl, so each hit is stored as
        // its own row.
        elm = "CREATE TABLE IF NOT EXISTS logs (_id INTEGER PRIMARY KEY," +
                "md5 TEXT," +
                "pkg TEXT," +
                "c INTEGER," +
                "m TEXT," +
                "t INTEGER)";
        db.execSQL(elm);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Sending downgrades to the empty onUpgrade keeps the existing tables instead of the base
        // class's default of throwing.
        onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
