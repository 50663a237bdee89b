/*
 * Deletes scanned-URL entries older than seven days each time a "clear.old.no.scanned.urls"
 * broadcast arrives. One receiver is held in a static field. Companion.register creates and
 * registers a receiver only if none is held, and Companion.unregister unregisters any held one and
 * then empties the field. Each broadcast starts a new thread that opens the database and runs the
 * delete, so onReceive returns at once.
 */
package com.lantavia.security.reports.scanned.urls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.lantavia.security.reports.scanned.urls.data.ScannedUrlsDatabase;

import java.util.concurrent.TimeUnit;

import app.reports.ScannedUrlsScheduler;

import time.Clock;

public final class CleanUpOldEntriesReceiver extends BroadcastReceiver {
    public static final Companion Companion = new Companion();

    /**
     * The age limit in days; TimeUnit turns it into milliseconds before it is subtracted from the
     * current time.
     */
    private static final long MAX_SCANNED_URL_DAYS_COUNT = 7;

    private static CleanUpOldEntriesReceiver instance;

    /**
     * Runs on the thread started by onReceive; a null context skips the delete entirely.
     */
    private static void cleanUpOldEntries(Context context) {
        if (context != null) {
            // getDatabase is called on every run, so the first broadcast may also be where the
            // database gets opened.
            ScannedUrlsDatabase scannedUrlsDatabase = ScannedUrlsDatabase.companion.getDatabase(context);
            // The base time is now minus 7 days (7 × 86,400,000 = 604,800,000 ms). formatDate
            // turns it into the day entries are compared against.
            scannedUrlsDatabase.getScannedUrlDao().deleteEntriesOlderThan(
                    ScannedUrlsScheduler.Companion.formatDate(
                            Clock.now() -
                                    TimeUnit.DAYS.toMillis(MAX_SCANNED_URL_DAYS_COUNT))
            );
        }
    }

    private void register(Context context) {
        // The not-exported flag exists only from API 33 and keeps other apps from triggering the
        // cleanup; older versions fall back to the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            context.registerReceiver(this, new IntentFilter("clear.old.no.scanned.urls"), Context.RECEIVER_NOT_EXPORTED);
        else
            context.registerReceiver(this, new IntentFilter("clear.old.no.scanned.urls"));
    }

    private void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    /**
     * The intent's action is not checked; any broadcast that passes the filter starts one cleanup
     * thread, and overlapping broadcasts run concurrently.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // database work runs off the main thread
        new Thread(() -> cleanUpOldEntries(context)).start();
    }

    public static CleanUpOldEntriesReceiver getInstance() {
        return instance;
    }

    public static void setInstance(CleanUpOldEntriesReceiver cleanUpOldEntriesReceiver) {
        instance = cleanUpOldEntriesReceiver;
    }

    public static final class Companion {
        private Companion() {}

        public final void register(Context context) {
            // Repeated calls while a receiver is held leave the existing registration alone.
            if (getInstance() == null) {
                CleanUpOldEntriesReceiver cleanUpOldEntriesReceiver = new CleanUpOldEntriesReceiver();
                cleanUpOldEntriesReceiver.register(context);
                CleanUpOldEntriesReceiver.Companion.setInstance(cleanUpOldEntriesReceiver);
            }
        }

        public final CleanUpOldEntriesReceiver getInstance() {
            return CleanUpOldEntriesReceiver.getInstance();
        }

        public final void setInstance(CleanUpOldEntriesReceiver cleanUpOldEntriesReceiver) {
            CleanUpOldEntriesReceiver.setInstance(cleanUpOldEntriesReceiver);
        }

        public final void unregister(Context context) {
            CleanUpOldEntriesReceiver cleanUpOldEntriesReceiver = CleanUpOldEntriesReceiver.Companion.getInstance();
            if (cleanUpOldEntriesReceiver != null)
                cleanUpOldEntriesReceiver.unregister(context);

            // The field is emptied even if nothing was held, so a later register call creates a
            // fresh receiver.
            CleanUpOldEntriesReceiver.Companion.setInstance(null);
        }
    }
}
