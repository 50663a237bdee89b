package app.detection;

import com.chilisecurity.security.R;

/** The scan animations (Lottie compositions in res/raw) the scan header and its collapsed title play. */
public final class ScanRawIds {
    public static final int cProcessing = R.raw.lottie_scan_collapsed_processing;
    public static final int cScanning = R.raw.lottie_scan_collapsed_scanning;
    public static final int scanning = R.raw.lottie_scan_scanning;
    public static final int transition = R.raw.lottie_scan_transition;
    public static final int processing = R.raw.lottie_scan_processing;
}
