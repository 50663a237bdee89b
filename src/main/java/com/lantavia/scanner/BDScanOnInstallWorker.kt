/*
 * Starts the on-install scan of one package, named by the "packageName" input, when on-install
 * scanning is enabled, and relays the scanner's callbacks as broadcasts within the app. doWork
 * records the start time in installedApps, hands the scan to the scanner with an
 * InstallScanResponse, and returns success without waiting for the scan to finish. Progress
 * callbacks become progress broadcasts. The finish callback sends the result list with the elapsed
 * time and the replacing flag, then notifies BackgroundScans listeners.
 */
package com.lantavia.scanner

import android.content.Context
import android.content.Intent
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.bd.android.shared.BDUtils

internal class BDScanOnInstallWorker(
    val context: Context,
    workerParams: WorkerParameters
): CoroutineWorker(context, workerParams) {

    private val tag = BDScanOnInstallWorker::class.java.simpleName

    /**
     * Maps a package name to the elapsedRealtime value at scan start; the entry is removed when
     * its result is broadcast, and every access locks the map itself.
     */
    private val installedApps = HashMap<String, Long>()

    @Synchronized
    private fun sendBroadcast(progressType: Int, packageName: String?, progress: Int) {
        val intent = Intent("com.lantavia.scanner.ON_INSTALL_SCAN_PROGRESS")
        intent.setPackage(this.context.packageName)
        intent.putExtra("PROGRESS_TYPE", progressType)
        intent.putExtra("PACKAGE_ANALYZED", packageName)
        intent.putExtra("PROGRESS", progress)
        BDUtils.reportMessage(Scanner.getInstance().crashReporter, "BDScanOnInstallService.$progressType/$packageName/$progress")
        this.context.sendBroadcast(intent)
    }

    @Synchronized
    private fun sendBroadcast(lastResults: ArrayList<ResultInfo>, isUpdated: Boolean) {
        val intent = Intent("com.lantavia.scanner.ON_INSTALL_SCAN_RESULT")
        intent.setPackage(this.context.packageName)
        synchronized(installedApps) {
            // Requires a non-empty list, because the first result's package is the key. DURATION
            // is added only while that package still has a recorded start, so a second result for
            // it carries none. Example: a start at 5000 ms and a broadcast at 7500 ms give 2500.
            if (installedApps.containsKey(lastResults[0].sPackage)) {
                val startTime = installedApps.remove(lastResults[0].sPackage)
                if (startTime != null) {
                    intent.putExtra("DURATION", SystemClock.elapsedRealtime() - startTime)
                }
            }

        }
        intent.putExtra("RESULT_LIST", lastResults)
        // Passes on the replacing flag taken from the worker's input data, false when absent.
        intent.putExtra(Intent.EXTRA_REPLACING, isUpdated)

        BDUtils.reportMessage(Scanner.getInstance().crashReporter, "BDScanOnInstallService.listSize=${lastResults.size}/$isUpdated")
        this.context.sendBroadcast(intent)
    }

    override suspend fun getForegroundInfo(): ForegroundInfo {
        val builder: NotificationCompat.Builder = ScanUtils.createForegroundNotification(this.context)
        return ForegroundInfo(9999, builder.build())
    }

    override suspend fun doWork(): Result {
        BDUtils.logDebugDebug(tag, "doWork started")
        val packageName = inputData.getString("packageName") ?: return Result.failure()

        Scanner.initialize(context)
        val scanner = Scanner.getInstance()
        // With on-install scanning disabled, no scan starts and the work fails.
        return if (scanner.GetOnInstallScanStatus()) {
            synchronized(installedApps) {
                installedApps.put(packageName, SystemClock.elapsedRealtime())
            }
            // The scan continues after doWork returns; its callbacks still use this worker's
            // context and map.
            scanner.ScanInstalledPackage(packageName, InstallScanResponse(this.inputData.getBoolean(Intent.EXTRA_REPLACING, false)))
            Result.success()
        } else {
            Result.failure()
        }
    }

    private inner class InstallScanResponse(private val isUpdated: Boolean): IResponseScan {
        override fun ResponseScanInProgress(actionType: Int, packageAnalyzed: String?, progress: Int) {
            sendBroadcast(actionType, packageAnalyzed, progress)
        }

        override fun ResponseScanFinished(resultScan: ArrayList<ResultInfo>) {
            sendBroadcast(resultScan, isUpdated)
            BackgroundScans.notifyListeners(resultScan)
        }
    }
}
