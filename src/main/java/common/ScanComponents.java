package common;

import android.content.Context;

import com.lantavia.scanner.Scanner;

/**
 * The device's malware protection as the issues report sees it: available when the scanner is set
 * up and scans apps as they are installed (on-install scanning needs the licence).
 */
public final class ScanComponents {
    private static ScanComponents instance;

    private ScanComponents() {
    }

    public static synchronized ScanComponents getInstance(Context context) {
        if (instance == null) {
            instance = new ScanComponents();
        }
        return instance;
    }

    public boolean isAvailable() {
        return Scanner.isInitialized() && Scanner.getInstance().GetOnInstallScanStatus();
    }
}
