/*
 * Contract between a scan screen and the scan machinery. It starts and cancels scans, exposes
 * results as LiveData of ScanRange, and supplies the screen texts and a last-scan summary. It also
 * reads, sets and observes the real-time, FentaRel and smart scan switches, and reports whether a
 * scan is running.
 */
package app.detection;

import androidx.lifecycle.LiveData;

public interface ScanController {
    boolean isScanSupported();

    void startScan();

    void cancelScan();

    LiveData<ScanRange> getScanResults();

    String getTitleText();

    String getDescriptionText();

    String getSubtitleText();

    String getButtonText();

    String getScanSummary();

    boolean isRealTimeEnabled();

    void setRealTimeEnabled(boolean enabled);

    LiveData<Boolean> getRealTimeStatusLiveData();

    boolean isFentaRelEnabled();

    void setFentaRelEnabled(boolean enabled);

    LiveData<Boolean> getFentaRelStatusLiveData();

    boolean isSmartScanEnabled();

    void setSmartScanEnabled(boolean enabled);

    /**
     * In ScanControllerImpl this LiveData follows the real-time setting.
     */
    LiveData<Boolean> getScanStatusLiveData();

    boolean isScanRunning();

    void clear();

    /** Whether real-time protection is on, as stored (unlike isRealTimeEnabled, never switches it on). */
    boolean hasRealtimeProtection();
}
