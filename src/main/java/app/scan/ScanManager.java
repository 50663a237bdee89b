package app.scan;

import android.content.Context;

import androidx.lifecycle.LiveData;

import app.common.ScanComponents;
import app.detection.ScanRange;

import com.lantavia.security.BDApplication;

/**
 * The process-wide stream of malware scan updates (ScanRange) that the cards follow: the ones the
 * dashboard's scan controller posts.
 */
public final class ScanManager {
    private static ScanManager instance;

    private ScanManager() {
    }

    public static synchronized ScanManager getInstance(Context context) {
        if (instance == null) {
            instance = new ScanManager();
        }
        return instance;
    }

    public LiveData<ScanRange> getScanResults() {
        return ScanComponents.getController(BDApplication.appContext).getScanResults();
    }
}
