/*
 * Keeps one Room database for scanned URLs per process and exposes its DAO. Callers use
 * companion.getDatabase(context). The first call builds the database under a class lock. Later
 * calls return the instance stored in the volatile field, which the static getter and setter also
 * read and write.
 */
package com.lantavia.security.reports.scanned.urls.data;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import dao.ScannedUrlDao;

public abstract class ScannedUrlsDatabase extends RoomDatabase {

    /**
     * Volatile so that a thread seeing a non-null value in the unlocked check also sees the fully
     * built database.
     */
    private static volatile ScannedUrlsDatabase instance = null;

    public static final Companion companion = new Companion();

    public final static ScannedUrlsDatabase getInstance() {
        return instance;
    }

    public static final void setInstance(ScannedUrlsDatabase scannedUrlsDatabase) {
        instance = scannedUrlsDatabase;
    }

    public static final class Companion {
        private Companion() {
        }

        private final ScannedUrlsDatabase buildDatabase(Context context) {
            RoomDatabase build = Room.databaseBuilder(context.getApplicationContext(), ScannedUrlsDatabase.class, "ScannedUrls.db").build();
            return (ScannedUrlsDatabase) build;
        }

        public final ScannedUrlsDatabase getDatabase(Context context) {
            if (ScannedUrlsDatabase.getInstance() == null) {
                synchronized (ScannedUrlsDatabase.class) {
                    // This second check inside the lock stops two threads that both passed the
                    // first check from building two databases.
                    if (ScannedUrlsDatabase.getInstance() == null) {
                        ScannedUrlsDatabase.setInstance(ScannedUrlsDatabase.companion.buildDatabase(context));
                    }
                }
            }
            return ScannedUrlsDatabase.getInstance();
        }
    }

    public abstract ScannedUrlDao getScannedUrlDao();
}
