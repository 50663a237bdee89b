package app.dashboard;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import onboarding2.SingleEventLiveData;

/**
 * The dashboard's device state: the scan state, the protection state and the device state they
 * make (getIssueCount: 0 at risk, 1 safe, 2 a scan runs), the issue cards' handling, and the
 * monitoring of the sources they come from.
 */
public interface ScanStateHolder {
    /** The issue cards were acted on (both dismissed); the device state is sent again. */
    void startScan();

    void setProgress(int progress);

    void clear();

    /** The issue cards come back (the header's tap while they were dismissed). */
    void stopScan();

    /** Starts following the scanner, web protection and the polled statuses. */
    void pauseScan();

    /** Stops following them. */
    void resumeScan();

    void setIssueCount(int issuesCount);

    /** Whether the issue cards are dismissed. */
    boolean isScanning();

    LiveData<Integer> getProgress();

    SingleEventLiveData<Integer> getIssuesFlow();

    SingleEventLiveData<Integer> getStatusFlow();

    LiveData<Integer> getScanStatus();

    MutableLiveData<Integer> getIssueCount();
}
