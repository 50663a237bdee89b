/*
 * Static getters and setters for privacy settings, each stored under a fixed key in one private
 * SharedPreferences file. The singleton instance carries no state of its own.
 */
package privacy.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.context.AppContext;

public final class PrivacyPrefs {
    public static final PrivacyPrefs instance = new PrivacyPrefs();
    /**
     * Opened when the class is first used, so AppContext must already hold a context by then.
     */
    private static final SharedPreferences prefs = AppContext.INSTANCE.getContext().getSharedPreferences("BD_PRIVACY_SDK_SETTINGS", Context.MODE_PRIVATE);

    private PrivacyPrefs() {
    }

    public static final String getOverflowEntries() {
        // Falls back to an empty string when nothing is stored, so callers never receive null.
        String string = prefs.getString("PREF_OVERFLOW_ENTRIES_GSON", "");
        return string != null ? string : "";
    }

    public static final long getOverflowLastCheckTimestamp() {
        // Returns 0 when no check time has been stored yet.
        return prefs.getLong("PREF_OVERFLOW_LAST_CHECK_TIMESTAMP", 0L);
    }

    public static final void setAccountInventoryLimit(int iValue) {
        prefs.edit().putInt("PREF_ACCOUNT_PRIVACY_INVENTORY_LIMIT", iValue).apply();
    }

    public static final void setOverflowEntries(String sValue) {
        prefs.edit().putString("PREF_OVERFLOW_ENTRIES_GSON", sValue).apply();
    }

    public static final void setOverflowLastCheckTimestamp(long timestamp) {
        prefs.edit().putLong("PREF_OVERFLOW_LAST_CHECK_TIMESTAMP", timestamp).apply();
    }

    public static final void setOverflowLastScanTimestamp(long timestamp) {
        prefs.edit().putLong("PREF_OVERFLOW_LAST_SCAN_TIMESTAMP", timestamp).apply();
    }

    public static final void setAccountScanLimit(int iValue) {
        prefs.edit().putInt("PREF_ACCOUNT_PRIVACY_SCAN_LIMIT", iValue).apply();
    }
}
