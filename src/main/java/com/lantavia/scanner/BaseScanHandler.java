/*
 * Main-looper Handler that dispatches scan service messages by their what code. Code 3 updates the
 * controller's scan state and notifies the listener of progress, 5 stores a result, and 6 may
 * start an upload. Code 4 loads the stored results, ends the scan and unbinds. Any other code goes
 * to the default Handler handling. Each branch reads request_id from the bundle and resolves the
 * listener through the controller's scan client, so a request missing from the connection map gets
 * no callbacks.
 */
package com.lantavia.scanner;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bd.android.shared.BDUtils;

import java.util.ArrayList;
import java.util.Locale;

import com.bd.android.shared.crash.ICrashReporter;

class BaseScanHandler extends Handler {
    protected Context context;
    protected LegacyScanner scanController;
    protected ScanSettings settings;

    BaseScanHandler(Context context, LegacyScanner scanController) {
        // Binding to the main looper makes every listener callback and scanController update run
        // on the main thread.
        super(Looper.getMainLooper());
        this.scanController = scanController;
        this.context = context;
        this.settings = ScanSettings.getInstance(context);
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        // getInt returns 0 when the bundle lacks the key.
        int requestId = data.getInt("request_id");
        if (msg.what == 3) {
            int actionType = data.getInt("action_type");
            String reportTag = data.getString("package_analyzed");
            int progressType = data.getInt("progress");
            IResponseScan scanListener = this.scanController.getScanClient().getListener(requestId);
            // Once a previous scan duration is known (greater than 0), the controller's
            // getProgress estimate replaces the progress value sent in the message.
            if (this.scanController.getLastScanDuration() > 0) {
                progressType = this.scanController.getProgress(scanListener);
            }
            // Scan phase, tag and counts are updated even when no listener is found.
            this.scanController.scanPhase = actionType;
            this.scanController.setScanTag(reportTag);
            this.scanController.setProgress(data.getInt("SCANNED_COUNT"), data.getInt("TO_SCAN_COUNT"));
            ICrashReporter callback = ScannerManager.isInitialized() ? ScannerManager.getInstance().getCallback() : null;
            Locale locale = Locale.ENGLISH;
            Object[] objArr = new Object[4];
            objArr[0] = Integer.valueOf(requestId);
            objArr[1] = Integer.valueOf(actionType);
            objArr[2] = reportTag;
            objArr[3] = Integer.valueOf(progressType);
            BDUtils.reportMessage(callback, String.format(locale, "Scan progress message for req_id %d, actionType %d, package %s, progress %d", objArr));
            if (scanListener != null) {
                // Two overloads are called in this order: the counts first, then phase, package
                // and progress.
                scanListener.ResponseScanInProgress(data.getInt("SCANNED_COUNT"), data.getInt("TO_SCAN_COUNT"));
                scanListener.ResponseScanInProgress(actionType, reportTag, progressType);
            }
        } else if (msg.what == 5) {
            ResultInfo result = (ResultInfo) data.getSerializable("result");
            if (result != null) {
                this.scanController.addResultToLocalDb(result);
            }
        } else if (msg.what == 6) {
            // An upload starts only if uploads are enabled, the network is unmetered and the
            // battery is above half; otherwise the message is dropped.
            if (this.settings.isUploadEnabled() && ScanUtils.isUnmeteredNetwork(this.context) && ScanUtils.isBatteryAboveHalf(this.context)) {
                this.scanController.startUploadTask();
            }
        } else if (msg.what != 4) {
            // Codes other than 3, 5, 6 and 4 reach this line, so the following branch handles only
            // code 4.
            super.handleMessage(msg);
        } else {
            ICrashReporter callback = ScannerManager.isInitialized() ? ScannerManager.getInstance().getCallback() : null;
            Locale locale = Locale.ENGLISH;
            Object[] objArr = new Object[1];
            objArr[0] = Integer.valueOf(requestId);
            BDUtils.reportMessage(callback, String.format(locale, "Scan finish message for req_id %d", objArr));
            ArrayList<ResultInfo> results = ScanUtils.loadScanResults(this.context, requestId);
            IResponseScan scanListener = this.scanController.getScanClient().getListener(requestId);
            // onScanFinished runs even with a null listener. The results callback and finishScan,
            // which unbinds the service, run only when the listener exists.
            this.scanController.onScanFinished(scanListener);
            if (scanListener != null) {
                scanListener.ResponseScanFinished(results);
                this.scanController.getScanClient().finishScan(requestId);
            }
        }
    }
}
