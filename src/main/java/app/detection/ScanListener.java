package app.detection;

import java.util.Map;

/**
 * Callback contract for a scan: start, finish, a result per item, and whether the listener is
 * active. ScanListenerDefaults supplies a result handler that does nothing and an isActive() that
 * reports false.
 */
public interface ScanListener {

    boolean isActive();

    void onScanResult(long packageItem, int scanId, int version, Map<String, Integer> filterId);

    void onScanStarted();

    void onScanFinished();

    final class ScanListenerDefaults {
        public static void onScanResultDefault(ScanListener threatReceiver) {

        }

        public static boolean isActive(ScanListener threatReceiver) {
            return false;
        }
    }
}
