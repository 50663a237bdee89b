/*
 * Scan handler for a FallbackScanner that adds two message codes to those of the base handler.
 * Code 1003 passes the failure details from the bundle to revertScanner. Code 1004 runs the target
 * list through scanWithLegacy. Every other code is handled by BaseScanHandler. Both added codes
 * report the request id to the ScannerManager callback first.
 */
package com.lantavia.scanner;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.bd.android.shared.BDUtils;

import java.util.ArrayList;

import com.bd.android.shared.crash.ICrashReporter;

class LegacyScanHandler extends BaseScanHandler {
    /**
     * Takes a FallbackScanner, so the casts of scanController in handleMessage always hold.
     */
    LegacyScanHandler(Context context, FallbackScanner scanController) {
        super(context, scanController);
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        int requestId = data.getInt("request_id");
        // scan_type is read for every message but used only by the 1003 branch.
        int actionType = data.getInt("scan_type");
        ICrashReporter callback;
        if (msg.what == 1003) {
            Throwable cause = (Throwable) data.getSerializable("exception");
            // The value stored under last_file_md5 is passed to revertScanner as the last package
            // argument.
            String lastPackage = data.getString("last_file_md5");
            ArrayList<String> target = data.getStringArrayList("target");
            int processId = data.getInt("PID");
            callback = ScannerManager.isInitialized() ? ScannerManager.getInstance().getCallback() : null;
            BDUtils.reportMessage(callback, String.format("Scan revert message for req_id %d", new Object[]{Integer.valueOf(requestId)}));
            ((FallbackScanner) this.scanController).revertScanner(cause, lastPackage, target, processId, requestId, actionType);
        } else if (msg.what == 1004) {
            callback = ScannerManager.isInitialized() ? ScannerManager.getInstance().getCallback() : null;
            BDUtils.reportMessage(callback, String.format("Scan legacy message for req_id %d", new Object[]{Integer.valueOf(requestId)}));
            ((FallbackScanner) this.scanController).scanWithLegacy(data.getStringArrayList("target"), requestId);
        } else {
            // Delegating keeps the progress, result, upload and finish codes working for legacy
            // scans.
            super.handleMessage(msg);
        }
    }
}
