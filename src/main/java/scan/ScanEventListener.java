package scan;

import com.lantavia.antimalware.falx.events.FalxScanEvent;

/**
 * Watches the scan engine's (falx) results.
 */
public interface ScanEventListener {

    void onEvent(FalxScanEvent event);
}
