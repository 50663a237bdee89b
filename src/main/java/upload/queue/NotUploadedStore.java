/*
 * Keeps a SQLite-backed queue of packages not yet uploaded; each row holds a package name, an
 * is-file flag and a bundle id. init creates one process-wide instance, and getInstance returns
 * it, or null until init has run. The DatabaseHelper calls back onCreate and onUpgrade for schema
 * version 2. The remaining methods add, count, list, remove or clear rows through that helper.
 */
package upload.queue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.cloud.DatabaseHelper;

import com.bd.android.shared.BDUtils;

public class NotUploadedStore implements DatabaseHelper.Listener {
    
    private static NotUploadedStore INSTANCE;
    
    private DatabaseHelper database;
    
    public static void init(Context context) {
        // Only the first call creates the instance; later calls keep it and ignore their context.
        if(INSTANCE == null)
            INSTANCE = new NotUploadedStore(context);
    }
    
    
    
    private NotUploadedStore(Context context) { database = null;
        
        database = new DatabaseHelper(context, "packages", 2, this);
        
    }
    
    @Override
    public void onCreate(SQLiteDatabase database) { createTable(database); }
    
    /**
     * The unique PKGNAME column allows at most one row per package name. An SQL failure is logged
     * and swallowed, so creating the table never throws from here.
     */
    private void createTable(SQLiteDatabase database) { try { database.execSQL("CREATE TABLE IF NOT EXISTS not_uploaded(ID INTEGER PRIMARY KEY AUTOINCREMENT,PKGNAME TEXT unique,ISFILE INTEGER, BUNDLEID TEXT)");
        }catch(SQLException e) {
            BDUtils.logError(null, "SCAN SDK - DBHandler "+ e.toString());
        }
    
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Adds the BUNDLEID column only when moving from below version 2 to version 2 or later:
        // upgrading from 1 to 2 runs the ALTER, while upgrading from 2 to 3 does nothing.
        if((oldVersion < 2) && (newVersion >= 2)) {
            try {
                database.execSQL("ALTER TABLE not_uploaded ADD BUNDLEID TEXT");
            }catch(SQLException e) {
                BDUtils.logError(null, "SCAN SDK - DBHandler "+ e.toString());
            }
        }
    }
    
    public void addPackage(String pkgname, int isFile, String bundleId) { if(database == null)
        return;
        
        ContentValues contentValues = new ContentValues();
        
        contentValues.put("PKGNAME", pkgname);
        
        contentValues.put("ISFILE", Integer.valueOf(isFile));
        
        contentValues.put("BUNDLEID", bundleId);
        
        database.insertRow("not_uploaded", contentValues);
        
    }
    
    
    /**
     * Counts by loading every row and reading the cursor size. A result of -1 means the query gave
     * no cursor, and any negative size is also reported as -1.
     */
    public int count() {
        
        Cursor cursor = database.rawQuery("SELECT * FROM not_uploaded", null);
        
        int count = -1;
        
        if(cursor != null) {
            count = cursor.getCount();
            
            cursor.close();
            
            if(count < 0) count = -1;
            
        }
        
        return count;
    }
    
    public void removePackage(String pkgname) { if(database == null) return;
        
        // quotes are doubled so the name cannot end the SQL literal early
        database.deleteRows("not_uploaded", ("PKGNAME=\'" + String.valueOf(pkgname).replace("'", "''")) + "\'");
        
    }
    
    public void clearAll() { if(database == null) return;
        
        database.clearTable("not_uploaded");
    }
    
    /**
     * Returns null when the helper or the cursor is missing, and an empty list when the table has
     * no rows, so callers must tell those two cases apart.
     */
    public ArrayList<UploadData> getAll() { if(database == null) return null;
        
        ArrayList<UploadData> arr = null;
        
        Cursor cursor = database.rawQuery("SELECT  * FROM not_uploaded", null);
        
        if(cursor == null) return null;
        
        arr = new ArrayList<UploadData>();
        
        if(cursor.moveToFirst()) {
            // Column indexes are looked up by name once, before the loop, rather than for every
            // row.
            int packageIndex = cursor.getColumnIndex("PKGNAME");
            
            int isFileIndex = cursor.getColumnIndex("ISFILE");
            
            int bundleIdIndex = cursor.getColumnIndex("BUNDLEID");
            
            
            do {
                arr.add(new UploadData(cursor.getString(packageIndex), cursor.getInt(isFileIndex), cursor.getString(bundleIdIndex)));
            }while(cursor.moveToNext());
        }
        
        cursor.close();
        
        return arr;
    }
    
    public static NotUploadedStore getInstance() { return INSTANCE;
    }
    
}
