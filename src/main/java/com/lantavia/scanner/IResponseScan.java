/*
 * Callback for scan progress and the final ResultInfo list; the two-int progress overload is
 * optional, with an empty default.
 */
package com.lantavia.scanner;

import java.util.ArrayList;

public interface IResponseScan {

    void ResponseScanFinished(ArrayList<ResultInfo> statusCode);

    void ResponseScanInProgress(int progress, String packageName, int statusCode);

    default void ResponseScanInProgress(int progress, int filesToScan) {
    }
}
