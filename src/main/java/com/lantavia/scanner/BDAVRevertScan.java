package com.lantavia.scanner;

/**
 * This class is used to store the information from a failing scan, including the last
 * scanned file info.
 */

public class BDAVRevertScan {
    Throwable exception;
    String lastScannedFileMd5;

    /**
     * Both values are kept exactly as given. Either may be null, since nothing is checked.
     */
    public BDAVRevertScan(Throwable exception, String lastScannedFileMd5) {
        this.exception = exception;
        this.lastScannedFileMd5 = lastScannedFileMd5;
    }

    public Throwable getException() {
        return exception;
    }

    public String getLastScannedFileMd5() {
        return lastScannedFileMd5;
    }
}
