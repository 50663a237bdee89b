/*
 * Keeps a local SQLite whitelist of URLs and domains that the cloud lookup reported clean, with
 * their categories and the time they were added. All access goes through a DatabaseHelper while
 * holding one static lock, so queries, inserts and deletes never interleave. Rows stay valid for
 * 30 minutes. isInWhiteList deletes a stale match when it finds one, and removeExpiredEntries
 * purges all stale rows when the service starts. initialize must run before getInstance returns a
 * non-null instance. A schema version bump drops and recreates the table, losing every entry.
 */
package com.lantavia.websecurity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.bd.android.shared.BDUtils;

import java.util.ArrayList;

import app.cloud.DatabaseHelper;
import time.Clock;

class WhitelistDatabase implements DatabaseHelper.Listener {

    private static final String TAG = "c";
    private static final Object lock = new Object();

    private DatabaseHelper adapter;
    private static WhitelistDatabase instance;

    /**
     * Order matters because inserts write by index: 1 URL, 2 DOMAIN, 3 CATEGORIES, 4 TIMESTAMP.
     */
    private String[] columns = new String[]{"_id", "URL", "DOMAIN", "CATEGORIES", "TIMESTAMP"};

    private WhitelistDatabase(Context c) {
        // Schema version 2; raising this number makes DatabaseHelper call onUpgrade.
        adapter = new DatabaseHelper(c, "BDWebSecurity", 2, this);
    }

    /**
     * Not synchronized; the first call wins and later contexts are ignored.
     */
    public static void initialize(Context c) {
        if (instance == null) {
            instance = new WhitelistDatabase(c);
        }
    }

    private void createTable(SQLiteDatabase db) {
        ArrayList<String> colNames = new ArrayList<>();

        String tableName = "WHITELIST_SDK";

        // table name first, then column name / column type pairs
        colNames.add(tableName);
        colNames.add("_id");
        colNames.add("integer primary key autoincrement");
        colNames.add("URL");
        colNames.add("text");
        colNames.add("DOMAIN");
        colNames.add("text");
        colNames.add("CATEGORIES");
        colNames.add("text");
        colNames.add("TIMESTAMP");
        // SQLite gives the type name "long" numeric affinity, so TIMESTAMP arithmetic in the
        // delete clauses is numeric.
        colNames.add("long");

        try {
            db.execSQL(adapter.createTableSql(colNames));
        } catch (SQLiteException e) {
            // A failure is only logged, and the table may then be missing for later queries.
            BDUtils.logDebugError(TAG, "createWebSecurityTable : " + Log.getStackTraceString(e));
        }
    }

    public static WhitelistDatabase getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        BDUtils.logDebugDebug(TAG, "LOG_GEO: AM INTRAT IN onCreate - WebSecDBAdapter-WebSecuritySDK");
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        BDUtils.logDebugDebug(TAG, "WebSecuritySQL adapter  - onUpgrade");
        // The upgrade migrates nothing; every stored entry is discarded.
        database.execSQL("DROP TABLE IF EXISTS WHITELIST_SDK");
        createTable(database);
    }

    // quoted and escaped SQL literal; null becomes 'null'
    private static String quoteSql(String value) {
        // For example, it's becomes 'it''s', so the value cannot end the literal early.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    String getCategoriesForUrlOrDomain(String urlToVerify, String domain) {

        String categories = null;

        synchronized (lock) {

            Cursor curs = null;
            try {
                // Matches on the exact URL or on the domain. When several rows match, the first
                // row's categories are returned.
                final String whereClause = "URL = " + quoteSql(urlToVerify) + " OR DOMAIN = " + quoteSql(domain) + " ";
                curs = adapter.queryTable("WHITELIST_SDK", columns, whereClause, null, null, null, null);

                if (curs != null && curs.getCount() > 0) {
                    curs.moveToFirst();

                    // Null when the row was inserted without categories.
                    categories = curs.getString(curs.getColumnIndex("CATEGORIES"));
                }
            } catch (SQLiteException e) {
                BDUtils.logDebugError(TAG, "WebSecuritySDK - WebSecuritySQL - getCategoriesForUrlOrDomain: " + e.toString());
            } finally {
                if (curs != null) {
                    curs.close();
                }
            }
        }
        return categories;
    }

    void insertUrlInWhiteList(String url, String domain, String categories, long timestamp) {

        synchronized (lock) {
            if (adapter == null) {
                return;
            }

            ContentValues initialValues = new ContentValues();

            initialValues.put(columns[1], url);
            initialValues.put(columns[2], domain);
            initialValues.put(columns[4], timestamp);

            // Null categories leave the column unset, so the row stores NULL there.
            if (categories != null) {
                initialValues.put(columns[3], categories);
            }

            Cursor cursor = null;
            try {
                final String whereClause = "URL = " + quoteSql(url) + " AND DOMAIN = " + quoteSql(domain) + " ";
                cursor = adapter.queryTable("WHITELIST_SDK", columns, whereClause, null, null, null, null);
                // The duplicate check uses AND, so the same domain with a different URL value gets
                // a new row. An existing match keeps its original timestamp.
                if (cursor.getCount() == 0) {
                    BDUtils.logDebugDebug(TAG, "LOG_GEO: ADAUG DOMENIU IN BAZA DE DATE: " + domain + " DE LA URL: " + url);
                    adapter.insertRow("WHITELIST_SDK", initialValues);
                }
            } catch (SQLiteException e) {
                BDUtils.logDebugError(TAG, "WebSecuritySDK - WebSecuritySQL - insertUrlInWhiteList: " + e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    @SuppressLint("Range")
    boolean isInWhiteList(final String url, final String domain) {

        synchronized (lock) {
            Cursor curs = null;
            try {
                final String whereClause = "URL = " + quoteSql(url) + " OR DOMAIN = " + quoteSql(domain) + " ";
                curs = adapter.queryTable("WHITELIST_SDK", columns, whereClause, null, null, null, null);

                if (curs != null && curs.getCount() > 0) {

                    // A positive count with a failed moveToFirst is treated as whitelisted.
                    if (!curs.moveToFirst())
                        return true;

                    // Only the first matching row's timestamp is checked.
                    long storedTimestamp = curs.getLong(curs.getColumnIndex("TIMESTAMP"));
                    long currentTimestamp = Clock.now();

                    // entries expire after 30 minutes
                    if (currentTimestamp - storedTimestamp > 1000 * 60 * 30) {
                        adapter.deleteRows("WHITELIST_SDK", whereClause);
                        return false;
                    }

                    return true;
                }
                return false;
            } catch (SQLiteException e) {
                // An SQLite error is logged and falls through to false, so the URL is sent to the
                // cloud.
                BDUtils.logDebugError(TAG, "WebSecuritySDK - WebSecuritySQL - isInWhiteList: " + e.toString());
            } finally {
                if (curs != null) {
                    curs.close();
                }
            }
        }
        return false;
    }

    protected void clearAll(){
        synchronized (lock) {
            if (adapter != null) {
                // A null where clause deletes every row in the table.
                adapter.deleteRows("WHITELIST_SDK", null);
            }
        }
    }

    void removeExpiredEntries() {
        synchronized (lock) {
            if(adapter == null) {
                return;
            }

            final String currentTimeMs = "" + System.currentTimeMillis();
            // For example, with a current time of 5000000 the clause is "5000000 - TIMESTAMP >
            // 1800000". That deletes rows whose TIMESTAMP is below 3200000, the same 30-minute
            // window isInWhiteList uses.
            final String whereClause = currentTimeMs + " - " + columns[4] + " > 1800000";
            adapter.deleteRows("WHITELIST_SDK", whereClause);
        }
    }
}
