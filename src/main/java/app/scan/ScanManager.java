package app.scan;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import app.detection.ScanRange;

/**
 * The process-wide stream of malware scan updates (ScanRange) that the dashboard's scan
 * controller posts and the cards follow.
 */
public final class ScanManager {
    private static ScanManager instance;
    private final MutableLiveData<ScanRange> scanResults = new MutableLiveData<>();

    private ScanManager() {
    }

    public static synchronized ScanManager getInstance(Context context) {
        if (instance == null) {
            instance = new ScanManager();
        }
        return instance;
    }

    public MutableLiveData<ScanRange> getScanResults() {
        return scanResults;
    }
}
