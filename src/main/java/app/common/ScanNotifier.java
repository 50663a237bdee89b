package app.common;

import android.content.Context;
import android.content.Intent;

/** The notifications of the malware scan: its progress, its result, an install scanned offline. */
public interface ScanNotifier {
    void showScanProgress(Context context, int total);

    void showScanFinished(Context context, Intent extras);

    void showAppInstalledNoInternet(Context context);
}
