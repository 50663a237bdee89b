/*
 * Turns scan callbacks into records: each result is sent to analytics tagged on_demand with its
 * infection counts, and each finish is recorded in app settings.
 */
package app.attrs;

import app.detection.ScanListener;

import kotlin.jvm.internal.Intrinsics;

import com.lantavia.security.ec.AnalyticsTracker;
import com.chilisecurity.security.R;

import java.util.Map;

public final class ScanEventListener implements ScanListener {
    private final int themeResId;

    public ScanEventListener() {
        themeResId = R.style.Theme_CustomDialog;
    }

    @Override
    public boolean isActive() {
        // Defers to the interface's default activity check.
        return ScanListener.ScanListenerDefaults.isActive(this);
    }

    @Override
    public void onScanResult(long scanId, int infectedCount, int suspiciousCount, Map<String, Integer> infectionTypesCount) {
        Intrinsics.checkNotNullParameter(infectionTypesCount, "infectionTypesCount");
        // A null type map throws here, before any tracking happens.
        AnalyticsTracker.getInstance().trackScan("on_demand", scanId, infectedCount, suspiciousCount, infectionTypesCount);
    }

    @Override
    public void onScanStarted() {
        // Nothing to record when a scan starts.
    }

    @Override
    public void onScanFinished() {
        AppSettings.getInstance().recordScanFinished();
    }
}
