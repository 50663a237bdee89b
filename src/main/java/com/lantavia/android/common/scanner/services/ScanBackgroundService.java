package com.lantavia.android.common.scanner.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.lantavia.scanner.IResponseScan;
import com.lantavia.scanner.ResultInfo;
import com.lantavia.scanner.Scanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.common.ScanComponents;
import app.detection.ScanListener;
import app.detection.ThreatUtils;
import app.notify.NotificationHelper;

/**
 * The malware scan the scan controller starts ("scanning") and stops ("stop_scanning"): it runs
 * the whole-device scan on the scanner in the foreground, broadcasts each progress step
 * ("com.lantavia.security.info_progress") and the outcome ("com.lantavia.security.info_result")
 * to the app, tells the scan listener (ScanComponents) its start, findings and end, and tells a
 * bound client the state of the scan that runs.
 */
public class ScanBackgroundService extends Service {

    /** Told when the scan's end has been reported. */
    public interface ScanCompletionListener {
        void onComplete();
    }

    public class LocalBinder extends Binder {
        public ScanBackgroundService getService() {
            return ScanBackgroundService.this;
        }
    }

    private static final int NOTIFICATION_ID = 1203;

    private final IBinder binder = new LocalBinder();
    private ScanRun running;
    private volatile int action;
    private volatile String currentPackage = "";
    private volatile int progress;
    private volatile int scannedCount;
    private volatile int toScanCount;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(NOTIFICATION_ID, NotificationHelper.buildForegroundNotification(this, 0).build());
        String request = intent == null ? null : intent.getAction();
        if ("stop_scanning".equals(request)) {
            if (running != null) {
                running.cancelled = true;
                Scanner.getInstance().StopScan(running);
            } else {
                stopSelf();
            }
        } else if ("scanning".equals(request) && running == null) {
            if (!Scanner.isInitialized()) {
                // The scanner starts with the SDK; before that there is nothing to scan with.
                sendResult(true, -1, false, false, 0);
                stopSelf();
            } else {
                running = new ScanRun();
                action = 1;
                ScanComponents.getScanListener().onScanStarted();
                Scanner.getInstance().ScanAll(running);
            }
        }
        return START_NOT_STICKY;
    }

    /** The step of the scan that runs (the scanner's progress code), 0 when none runs. */
    public int getAction() {
        return action;
    }

    public String getCurrentPackage() {
        return currentPackage;
    }

    public int getProgress() {
        return progress;
    }

    public int getScannedCount() {
        return scannedCount;
    }

    public int getToScanCount() {
        return toScanCount;
    }

    private void sendResult(boolean error, int errorCode, boolean clean, boolean cancel, int totalScanned) {
        Intent result = new Intent("com.lantavia.security.info_result").setPackage(getPackageName());
        result.putExtra("error", error);
        result.putExtra("error_code", errorCode);
        result.putExtra("clean", clean);
        result.putExtra("cancel", cancel);
        result.putExtra("total_scanned", totalScanned);
        sendBroadcast(result);
    }

    private final class ScanRun implements IResponseScan {
        final long startTime = System.currentTimeMillis();
        volatile boolean cancelled;

        @Override
        public void ResponseScanInProgress(int scanned, int filesToScan) {
            scannedCount = scanned;
            toScanCount = filesToScan;
        }

        @Override
        public void ResponseScanInProgress(int percent, String packageName, int statusCode) {
            action = statusCode;
            progress = percent;
            if (packageName != null) {
                currentPackage = packageName;
            }
            Intent step = new Intent("com.lantavia.security.info_progress").setPackage(getPackageName());
            step.putExtra("action", statusCode);
            step.putExtra("package", packageName);
            step.putExtra("progress", percent);
            step.putExtra("SCANNED_COUNT", scannedCount);
            step.putExtra("TO_SCAN_COUNT", toScanCount);
            sendBroadcast(step);
        }

        /**
         * A scan that could not run answers one result without a package and with a negative
         * code: that is the error. Otherwise any package with a threat code (1 to 99) means malware.
         */
        @Override
        public void ResponseScanFinished(ArrayList<ResultInfo> results) {
            boolean failed = results.size() == 1 && results.get(0).sPackage == null && results.get(0).result < 0;
            int infected = 0;
            int suspicious = 0;
            Map<String, Integer> types = new HashMap<>();
            for (ResultInfo info : results) {
                if (info.result > 0 && info.result < 100) {
                    // 1 is an infection; adware and unwanted programs (2 to 4) are suspicious.
                    if (info.result == 1) {
                        infected++;
                    } else {
                        suspicious++;
                    }
                    String type = info.sThreatName == null ? "malicious" : ThreatUtils.categoryOf(info.sThreatName);
                    types.put(type, types.containsKey(type) ? types.get(type) + 1 : 1);
                }
            }
            boolean clean = infected + suspicious == 0;
            running = null;
            action = 0;
            ScanListener listener = ScanComponents.getScanListener();
            if (!failed && !cancelled) {
                listener.onScanResult(startTime, infected, suspicious, types);
            }
            listener.onScanFinished();
            sendResult(failed, failed ? results.get(0).result : 0, clean, cancelled, failed ? 0 : results.size());
            stopForeground(true);
            stopSelf();
        }
    }
}
