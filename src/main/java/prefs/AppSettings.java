package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.lantavia.security.BDApplication;

/**
 * The native screens' own settings ("app_settings"): when the last malware scan finished, and the
 * free-antivirus migration offer (when it was first shown, whether the migration is done).
 */
public final class AppSettings {
    private static AppSettings instance;
    private final Context context;
    private final SharedPreferences prefs;

    private AppSettings(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    /** One per application (made again for a new one). */
    public static synchronized AppSettings getInstance() {
        if (instance == null || instance.context != BDApplication.appContext) {
            instance = new AppSettings(BDApplication.appContext);
        }
        return instance;
    }

    public void recordScanFinished() {
        prefs.edit().putLong("last_scan_time", System.currentTimeMillis()).apply();
    }

    /** When the last scan finished; 0 before the first. */
    public long getLastScanTime() {
        return prefs.getLong("last_scan_time", 0L);
    }

    public boolean isMigrationCompleted() {
        return prefs.getBoolean("migration_completed", false);
    }

    public long getOfferShownTime() {
        return prefs.getLong("offer_shown_time", 0L);
    }

    public void setOfferShownTime(long time) {
        prefs.edit().putLong("offer_shown_time", time).apply();
    }
}
