package app.detection;

/**
 * One update of the malware scan as the screens see it: the state flags (2 scan running, 4 no
 * threats found, 8 malware found or smart scan off, 16 no network, 32 cancelled, 128 scan started;
 * 1 real-time protection off) and, for a running scan, its step, progress and the package it
 * scans. The counts and error the scan controller passes are not read by any screen.
 */
public class ScanRange {
    private final int flags;
    private final Integer categoryId;
    private final String packageName;
    private final int progress;

    public ScanRange(int flags) {
        this.flags = flags;
        this.categoryId = null;
        this.packageName = null;
        this.progress = 0;
    }

    /** A finished scan with the number of items it scanned. */
    public ScanRange(int flags, int totalScanned) {
        this(flags);
    }

    /** A failed scan: its count and the error it ended with. */
    public ScanRange(int flags, int totalScanned, int errorCode) {
        this(flags);
    }

    /** A running scan: its step (categoryId), the package being scanned, progress and counts. */
    public ScanRange(int flags, int categoryId, String packageName, int progress, int scannedCount, int toScanCount) {
        this.flags = flags;
        this.categoryId = categoryId;
        this.packageName = packageName;
        this.progress = progress;
    }

    public int getFlags() {
        return flags;
    }

    /** The step of a running scan; null for the other states. */
    public Integer getCategoryId() {
        return categoryId;
    }

    /** A running scan's progress, in percent. */
    public int getProgress() {
        return progress;
    }

    /** The package a running scan is at; null for the other states. */
    public String getPackageName() {
        return packageName;
    }
}
