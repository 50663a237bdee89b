/*
 * Holds the on/off switch for web protection in a private SharedPreferences file behind a
 * process-wide singleton. On first creation, it copies a legacy string status from an older
 * preferences file into the new boolean key, then removes the old entry.
 */
package com.lantavia.websecurity;

import android.content.Context;
import android.content.SharedPreferences;

class WebSecuritySettings {

    private static WebSecuritySettings instance;
    private SharedPreferences prefs = null;
    private Context context;

    private WebSecuritySettings(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("WEB_SECURITY_SDK_SETTINGS", Context.MODE_PRIVATE);

        /* migrate from LANTAVIA_SETTINGS to WEB_SECURITY_SDK_SETTINGS */
        migrateLegacyStatus();
    }

    /**
     * Returns null when no instance exists yet and context is null. Once created, the context
     * argument of later calls is ignored.
     */
    public static synchronized WebSecuritySettings getInstance(Context context) {
        if (instance == null) {
            if (context == null) {
                return null;
            }
            instance = new WebSecuritySettings(context);
        }
        return instance;
    }

    private void migrateLegacyStatus() {
        SharedPreferences oldPrefs = context.getSharedPreferences("LANTAVIA_SETTINGS", Context.MODE_PRIVATE);
        if (oldPrefs == null) {
            return;
        }

        if (oldPrefs.contains("WEB_SECURITY_STATUS")) {
            // Only the exact string "OFF" disables protection; any other stored value enables it.
            if (oldPrefs.getString("WEB_SECURITY_STATUS", "").equals("OFF")) {
                setWebSecurityEnabled(false);
            } else {
                setWebSecurityEnabled(true);
            }

            // Removing the legacy key makes the migration run at most once, even when a new
            // instance is built later.
            oldPrefs.edit().remove("WEB_SECURITY_STATUS").apply();
        }
    }

    synchronized boolean isWebSecurityEnabled() {
        // Defaults to false when the key has never been written.
        return prefs.getBoolean("WEB_SECURITY_STATUS", false);
    }

    synchronized void setWebSecurityEnabled(boolean status) {
        prefs.edit().putBoolean("WEB_SECURITY_STATUS", status).apply();
    }

}
