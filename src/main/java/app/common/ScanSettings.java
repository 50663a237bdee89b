package app.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.bd.android.shared.ServiceController;
import com.lantavia.scanner.Scanner;

/**
 * The malware scan controller's protection switches ("scan_settings"): real-time protection (off
 * until the first scan that ends without error turns it on), smart scan and the on-install scan's
 * success (both on until set off).
 */
public final class ScanSettings {
    private final SharedPreferences prefs;

    ScanSettings(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("scan_settings", Context.MODE_PRIVATE);
    }

    public boolean isRealTimeEnabled() {
        return prefs.getBoolean("real_time", false);
    }

    public void setRealTimeEnabled(boolean enabled) {
        prefs.edit().putBoolean("real_time", enabled).apply();
    }

    /** The scanner's on-install scan is on (as the SDK set it) while real-time protection is still off here. */
    public boolean shouldEnableRealTime() {
        return !isRealTimeEnabled() && Scanner.isInitialized() && ServiceController.getInstance() != null
                && Scanner.getInstance().GetOnInstallScanStatus();
    }

    public boolean isSmartScanEnabled() {
        return prefs.getBoolean("smart_scan", true);
    }

    public void setSmartScanEnabled(boolean enabled) {
        prefs.edit().putBoolean("smart_scan", enabled).apply();
    }

    public boolean isFentaRelEnabled() {
        return prefs.getBoolean("fentarel", true);
    }

    public void setFentaRelEnabled(boolean enabled) {
        prefs.edit().putBoolean("fentarel", enabled).apply();
    }
}
