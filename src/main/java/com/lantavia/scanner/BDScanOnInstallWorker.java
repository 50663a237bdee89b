/*
 * WorkManager coroutine worker that scans the one package named in its input data and reports to
 * the app through broadcasts limited to the app's own package. doWork records a start time for the
 * package, then calls scanFile with an InstallScanListener and returns success right after that
 * call. The scan's outcome reaches the app only through the listener's callbacks, which go through
 * static forwarders to the synchronized progress and result broadcast methods. The result path
 * uses the recorded start time to attach a duration when the scan reports exactly one result.
 */
package com.lantavia.scanner;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import androidx.work.CoroutineWorker;
import androidx.work.ForegroundInfo;
import androidx.work.WorkerParameters;

import com.bd.android.shared.BDUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kotlin.coroutines.Continuation;
import scanapi.DetectionResult;
import scanapi.ScanListener;
import scanapi.ScanListenerDefaults;

public final class BDScanOnInstallWorker extends CoroutineWorker {

    private final Context context;

    /**
     * Maps a package name to its scan start time from SystemClock.elapsedRealtime(). doWork adds
     * the entry and sendResultBroadcast removes it. Both access it under the map's own lock.
     */
    private final Map<String, Long> pendingStartTimes;

    private final String tag = BDScanOnInstallWorker.class.getSimpleName();

    private final class InstallScanListener implements ScanListener {

        /**
         * Copy of the REPLACING input flag, passed unchanged into the result broadcast's REPLACING
         * extra.
         */
        private final boolean replacing;

        public InstallScanListener(boolean replacing) {
            this.replacing = replacing;
        }

        @Override
        public void onCountChanged(int scanned, int toScan) {
            // Count changes only get the ScanListenerDefaults behavior. No broadcast is sent for
            // them.
            ScanListenerDefaults.onCountChanged(this, scanned, toScan);
        }

        @Override
        public void onPackageProgress(int progressType, String packageAnalyzed, int progress) {
            BDScanOnInstallWorker.forwardProgress(BDScanOnInstallWorker.this, progressType, packageAnalyzed, progress);
        }

        @Override
        public void onScanFinished(ArrayList<DetectionResult> resultScan) {
            BDScanOnInstallWorker.forwardResult(BDScanOnInstallWorker.this, resultScan, this.replacing);
        }
    }

    public BDScanOnInstallWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
        this.pendingStartTimes = new HashMap();
    }

    /**
     * For a single-result list, the result is first marked with error code -301 if its package is
     * no longer installed. Its start time is then taken out of the map and sent as DURATION, a
     * string of milliseconds: started at 10000 and finished at 12500 gives "2500". Because the
     * entry is removed, a second result for the same package has no DURATION. Lists of any other
     * size get neither the marking nor a duration.
     */
    private final synchronized void sendResultBroadcast(ArrayList<DetectionResult> resultScan, boolean replacing) {
        Intent intent = new Intent("com.lantavia.scanner.ON_INSTALL_SCAN_RESULT");
        intent.setPackage(this.context.getPackageName());
        if (resultScan.size() == 1) {
            DetectionResult result = resultScan.get(0);
            if (!ScanUtils.isPackageInstalled(this.context, result.packageName)) {
                // The code is changed on the list element itself, so the marked result is what
                // travels in RESULT_LIST.
                resultScan.get(0).errorCode = -301;
            }
            synchronized (this.pendingStartTimes) {
                if (this.pendingStartTimes.containsKey(result.packageName)) {
                    Long remove = this.pendingStartTimes.remove(result.packageName);
                    if (remove != null) {
                        intent.putExtra("DURATION", "" + (SystemClock.elapsedRealtime() - remove.longValue()));
                    }
                }
            }
        }
        intent.putExtra("RESULT_LIST", resultScan);
        intent.putExtra("android.intent.extra.REPLACING", replacing);
        BDUtils.reportMessage(ScannerManager.getInstance().getCallback(), "BDScanOnInstallService.listSize=" + resultScan.size() + "/" + replacing);
        this.context.sendBroadcast(intent);
    }

    /**
     * Broadcasts each progress callback unchanged as three extras, restricted to this app's
     * package, and also reports it to the ScannerManager callback.
     */
    private final synchronized void sendProgressBroadcast(int progressType, String packageAnalyzed, int progress) {
        Intent intent = new Intent("com.lantavia.scanner.ON_INSTALL_SCAN_PROGRESS");
        intent.setPackage(this.context.getPackageName());
        intent.putExtra("PROGRESS_TYPE", progressType);
        intent.putExtra("PACKAGE_ANALYZED", packageAnalyzed);
        intent.putExtra("PROGRESS", progress);
        BDUtils.reportMessage(ScannerManager.getInstance().getCallback(), "BDScanOnInstallService." + progressType + '/' + packageAnalyzed + '/' + progress);
        this.context.sendBroadcast(intent);
    }

    @Override
    public Object doWork(Continuation<? super Result> continuation) {
        BDUtils.logDebug(this.tag, "doWork started");
        String packageName = getInputData().getString("packageName");
        // A missing package name fails the work before the scanner is initialized.
        if (packageName == null) {
            return Result.failure();
        }
        // Initialization runs before getInstance so the singleton exists on first use.
        ScannerManager.initializeDefault(this.context);
        ScannerManager instance = ScannerManager.getInstance();
        // With isFalxEnabled false, the work fails and no start time is stored.
        if (instance.isFalxEnabled()) {
            synchronized (this.pendingStartTimes) {
                // The start time is stored before scanFile is called, so a result callback can
                // find it.
                this.pendingStartTimes.put(packageName, SystemClock.elapsedRealtime());
            }
            // The REPLACING flag defaults to false when the input does not contain it.
            instance.scanFile(packageName, new InstallScanListener(getInputData().getBoolean("android.intent.extra.REPLACING", false)));
            return Result.success();
        }
        return Result.failure();
    }

    @Override
    public Object getForegroundInfo(Continuation<? super ForegroundInfo> continuation) {
        // Foreground notification shown under the fixed id 9999 while the work runs in the
        // foreground.
        return new ForegroundInfo(9999, ScanUtils.createForegroundNotification(this.context).build());
    }

    public static final void forwardProgress(BDScanOnInstallWorker worker, int progressType, String packageAnalyzed, int progress) {
        worker.sendProgressBroadcast(progressType, packageAnalyzed, progress);
    }

    /**
     * Takes a raw ArrayList and passes it on as ArrayList<DetectionResult> unchecked.
     */
    public static final void forwardResult(BDScanOnInstallWorker worker, ArrayList resultScan, boolean replacing) {
        worker.sendResultBroadcast(resultScan, replacing);
    }
}
