/*
 * Keeps one period start time in preferences under the key given by its owner, mirrored in a field
 * for reads. A stored value of zero is treated as unset and replaced with the current time, so a
 * new store starts its period at construction.
 */
package com.lantavia.lambada.stats;

import android.content.SharedPreferences;

import com.lantavia.lambada.shared.context.AppContext;

import app.evrovio.Logger;

import java.util.Objects;

public class StatsTimeStore {
    private final String prefKey;
    private final SharedPreferences prefs;
    private final Logger registry = Logger.getInstance();
    private final String registrationId = registry.getTag(this);
    private long storedTime;

    public StatsTimeStore(AppContext context, String key) {
        Objects.requireNonNull(context);
        this.prefKey = key;
        prefs = context.getPreferences("STATS_TIME_SHARED_PREFERENCES");
        storedTime = prefs.getLong(key, 0);
        if (storedTime == 0) {
            resetToNow();
        }
    }

    private void resetToNow() {
        saveTime(System.currentTimeMillis());
    }

    /**
     * The field changes at once, and apply() only queues the disk write.
     */
    private void saveTime(long time) {
        storedTime = time;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(prefKey, storedTime);
        editor.apply();
    }

    long getStoredTime() {
        return storedTime;
    }

    void setStoredTime(long trackingTime) {
        this.saveTime(trackingTime);
    }
}
