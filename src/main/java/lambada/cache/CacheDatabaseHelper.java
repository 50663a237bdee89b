/*
 * Opens the lambada_cache.db SQLite file, which holds one cache table keyed by _id in which pkg,
 * md5 and dexMd5 must each be unique. Any version change, up or down, drops the table and
 * recreates it empty, so cached rows do not survive it.
 */
package lambada.cache;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lantavia.lambada.shared.context.AppContext;

public class CacheDatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_FILE_NAME = "lambada_cache.db";
    private static final String SQL_CREATE_ENTRIES = "CREATE TABLE cache (_id INTEGER PRIMARY KEY,pkg TEXT UNIQUE,md5 TEXT UNIQUE,dexMd5 TEXT UNIQUE,certs TEXT,s INTEGER,t INTEGER, ttl INTEGER)";
    private static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS cache";

    public CacheDatabaseHelper(AppContext context) {
        // AppContext is passed where SQLiteOpenHelper expects a Context. The null factory selects
        // the default cursors.
        super(context, DB_FILE_NAME, null, 2);
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_ENTRIES);
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }
}
