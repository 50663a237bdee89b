package app.attrs;

import android.content.Context;
import android.content.SharedPreferences;

import com.lantavia.security.BDApplication;

/**
 * The app's own settings that outlive a start: what the install referrer gave (campaign fields,
 * click and install times, the bootstrap token) and whether it has been read; when the last malware
 * scan finished; the free-antivirus migration offer (when it was first shown, whether the migration
 * is done).
 */
public final class AppSettings {
    private static AppSettings instance;

    private AppSettings() {
    }

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        return BDApplication.appContext.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    public boolean isReferrerHandled() {
        return prefs().getBoolean("referrer_handled", false);
    }

    public void setReferrerHandled() {
        prefs().edit().putBoolean("referrer_handled", true).apply();
    }

    /** Seconds, as the referrer reports them. */
    public void setInstallReferrerClickTime(long seconds) {
        prefs().edit().putLong("install_referrer_click_time", seconds).apply();
    }

    /** Seconds, as the referrer reports them. */
    public void setInstallTime(long seconds) {
        prefs().edit().putLong("install_time", seconds).apply();
    }

    public void setUtmSource(String value) {
        prefs().edit().putString("utm_source", value).apply();
    }

    public void setUtmMedium(String value) {
        prefs().edit().putString("utm_medium", value).apply();
    }

    public void setUtmCampaign(String value) {
        prefs().edit().putString("utm_campaign", value).apply();
    }

    public void setUpsellCampaign(Boolean upsell) {
        prefs().edit().putBoolean("upsell_campaign", Boolean.TRUE.equals(upsell)).apply();
    }

    public void setBootstrapToken(String token) {
        prefs().edit().putString("bootstrap_token", token).apply();
    }

    public void recordScanFinished() {
        prefs().edit().putLong("last_scan_time", System.currentTimeMillis()).apply();
    }

    /** When the last scan finished; 0 before the first. */
    public long getLastScanTime() {
        return prefs().getLong("last_scan_time", 0L);
    }

    public boolean isMigrationCompleted() {
        return prefs().getBoolean("migration_completed", false);
    }

    public long getOfferShownTime() {
        return prefs().getLong("offer_shown_time", 0L);
    }

    public void setOfferShownTime(long time) {
        prefs().edit().putLong("offer_shown_time", time).apply();
    }
}
