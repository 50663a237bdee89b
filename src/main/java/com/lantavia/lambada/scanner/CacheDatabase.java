/*
 * Persists prescan cache rows in a SQLite table named cache: for each package, the file md5, the
 * dex md5, comma-joined certificates, status s, timestamp t and ttl. The constructor opens the
 * writable handle once, and every method shares it. All public data methods are synchronized on
 * the instance, so their reads and writes never interleave. loadAll also prunes rows whose package
 * is no longer installed before returning the rest.
 */
package com.lantavia.lambada.scanner;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lantavia.lambada.shared.context.AppContext;

import app.device.AppStateManager;
import lambada.cache.CacheDatabaseHelper;
import lambada.cache.CacheEntry;

import java.util.ArrayList;

public class CacheDatabase {
    private final SQLiteDatabase db;
    private final AppContext context;
    private final AppStateManager deviceInfo;

    public CacheDatabase(AppContext context) {
        this.context = context;
        // getWritableDatabase may create or upgrade the schema through the helper, so constructing
        // this object can touch disk.
        this.db = (new CacheDatabaseHelper(this.context)).getWritableDatabase();
        this.deviceInfo = AppStateManager.getInstance();
    }

    public synchronized ArrayList<CacheEntry> loadAll() {
        ArrayList<CacheEntry> entries = new ArrayList();
        long now = System.currentTimeMillis();
        Cursor cursor = this.db.query("cache", (String[]) null, (String) null,
                (String[]) null, (String) null, (String) null, (String) null, (String) null);
        if (cursor.moveToFirst()) {
            do {
                long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("t"));
                long ttl = cursor.getLong(cursor.getColumnIndexOrThrow("ttl"));
                String pkg = cursor.getString(cursor.getColumnIndexOrThrow("pkg"));
                // Rows whose package is no longer installed are deleted during iteration rather
                // than returned, so the result only holds installed packages.
                if (deviceInfo.isPackageInstalled(pkg)) {
                    int status = cursor.getInt(cursor.getColumnIndexOrThrow("s"));
                    String md5 = cursor.getString(cursor.getColumnIndexOrThrow("md5"));
                    String dexMd5 = cursor.getString(cursor.getColumnIndexOrThrow("dexMd5"));
                    String certsString = cursor.getString(cursor.getColumnIndexOrThrow("certs"));
                    // insert stores certs comma-joined, so splitting restores the array: "a,b"
                    // becomes {"a","b"}. A null column stays null.
                    String[] certs = certsString != null ? certsString.split(",") : null;
                    entries.add(new CacheEntry(pkg, md5, dexMd5, certs, status, timestamp, ttl));
                } else {
                    this.db.delete("cache", "pkg = ?", new String[]{pkg});
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        return entries;
    }

    synchronized CacheEntry insert(String pkg, String md5, String dexMd5, String[] certs,
                                   int status, long timestamp, long ttl) {

        ContentValues cv = new ContentValues();
        cv.put("pkg", pkg);
        cv.put("md5", md5);
        cv.put("dexMd5", dexMd5);
        cv.put("certs", certs != null ? TextUtils.join(",", certs) : null);
        cv.put("s", status);
        cv.put("t", timestamp);
        cv.put("ttl", ttl);
        // replace inserts the row. If the row conflicts with a unique constraint of the table, the
        // old row is deleted first and this one is inserted.
        this.db.replace("cache", (String) null, cv);

        // The returned entry is built from the arguments, not read back from the table.
        return new CacheEntry(pkg, md5, dexMd5, certs, status, timestamp, ttl);
    }

    public synchronized void deleteByPackage(String pkg) {
        this.db.delete("cache", "pkg = ?", new String[]{pkg});
    }

    public synchronized void deleteAll() {
        // A null where clause deletes every row of the table.
        this.db.delete("cache", null, null);
    }
}
