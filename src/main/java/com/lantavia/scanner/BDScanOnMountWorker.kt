/*
 * Runs a storage scan after a mount. The scan is scheduled with a delay and tagged, so a new one
 * is not queued while another is running or enqueued. The companion's startDelayedOnMountScan
 * checks WorkManager for such a worker, picks a one- or three-minute delay from the time since
 * boot, and enqueues the request. doWork starts the scan when on-mount scanning is enabled and
 * suspends on a latch until MountScanResponse reports the finish. Progress and results are
 * broadcast within the app, results in chunks, and cleanup stops the scan through the same
 * response object once the wait ends.
 */
package com.lantavia.scanner

import android.content.Context
import android.content.Intent
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker.Result
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkerParameters
import com.bd.android.shared.BDUtils
import com.bd.android.shared.getSafeWMInstance
import kotlinx.coroutines.Dispatchers
import time.Clock
import kotlinx.coroutines.withContext
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

internal class BDScanOnMountWorker(private val context: Context, workerParams: WorkerParameters)
    : CoroutineWorker(context, workerParams) {


    companion object {
        private const val REGULAR_SCAN_DELAY = 60000L // 1 minute
        private const val AFTER_BOOT_SCAN_DELAY = 180000L // 3 minutes

        private const val SCAN_ON_MOUNT_WORKER_TAG = "scan_on_mount_worker_tag"

        /**
         * If less time than this has passed since the last boot, the longer after-boot delay is used
         */
        private const val NO_SCAN_INTERVAL = 180000L // 3 minutes

        private val tag = BDScanOnMountWorker::class.java.simpleName

        /**
         * A missing boot time (zero or negative) returns false, which selects the longer delay.
         * Example: a boot 120000 ago gives a difference not above 180000, so false; a boot 200000
         * ago gives true.
         */
        private fun isEnoughTimeFromBoot(context: Context): Boolean {
            val lastBootTime = ScanSettings.getInstance(context).getLastBootTimestamp()
            if (lastBootTime <= 0) {
                return false
            }
            val diffTime = Clock.now() - lastBootTime
            return diffTime > NO_SCAN_INTERVAL
        }

        /**
         * Blocks on the query's future with get(); any exception from the query is swallowed and
         * treated as no worker, so a scan may still be enqueued.
         */
        fun checkForRunningWorkers(context: Context): Boolean {
            try {
                getSafeWMInstance(context).getWorkInfosByTag(SCAN_ON_MOUNT_WORKER_TAG).get().forEach {
                    if (arrayOf(WorkInfo.State.RUNNING, WorkInfo.State.ENQUEUED).contains(it.state)) {
                        BDUtils.logDebugDebug(tag, "There is an on mount scan worker in progress")
                        return true
                    }
                }
            } catch (_: Exception) { }
            return false
        }

        fun startDelayedOnMountScan(context: Context) {
            if (checkForRunningWorkers(context)) {
                return
            }
            // A recent or unknown boot time selects AFTER_BOOT_SCAN_DELAY, otherwise
            // REGULAR_SCAN_DELAY.
            val scanDelay = if (isEnoughTimeFromBoot(context)) REGULAR_SCAN_DELAY else AFTER_BOOT_SCAN_DELAY
            val scanRequest: OneTimeWorkRequest = OneTimeWorkRequest.Builder(BDScanOnMountWorker::class.java)
                .setInitialDelay(scanDelay, TimeUnit.MILLISECONDS)
                .addTag(SCAN_ON_MOUNT_WORKER_TAG)
                .build()
            getSafeWMInstance(context).enqueue(scanRequest)
        }
    }

    private var countDownLatch: CountDownLatch? = null
    private var scanResponse: MountScanResponse? = null
    private var scanner: Scanner? = null
    /**
     * Set when the scan starts and used for the DURATION extra on the last result chunk.
     */
    private var startTime: Long = 0

    private fun cleanup() {
        // Stops only a scan that was started; clearing scanResponse makes a second call do
        // nothing.
        if (scanner != null && scanResponse != null) {
            scanner?.StopScan(scanResponse)
            scanResponse = null
        }
    }

    @Synchronized
    private fun sendBroadcast(progressType: Int, packageName: String?, progress: Int) {
        val intent = Intent("com.lantavia.scanner.ON_MOUNT_SCAN_PROGRESS")
        intent.setPackage(this.context.packageName)
        intent.putExtra("PROGRESS_TYPE", progressType)
        intent.putExtra("PACKAGE_ANALYZED", packageName)
        intent.putExtra("PROGRESS", progress)
        BDUtils.reportMessage(Scanner.getInstance().crashReporter, "BDScanOnMountService.$progressType$packageName$progress")
        this.context.sendBroadcast(intent)
    }

    override suspend fun doWork(): Result {
        BDUtils.logDebugDebug(tag, "doWork started")
        Scanner.initialize(context)
        scanner = Scanner.getInstance()

        // A fresh latch each run, counted down either at once when scanning is disabled or by
        // ResponseScanFinished.
        countDownLatch = CountDownLatch(1)

        val result = if (scanner?.GetOnMountScanStatus() == true) {
            startTime = SystemClock.elapsedRealtime()
            scanResponse = MountScanResponse()
            scanner?.ScanStorage(scanResponse)
            // The result is decided when the scan starts but is returned only after the wait and
            // cleanup.
            Result.success()
        } else {
            // Counting down here lets the await below return at once.
            countDownLatch?.countDown()
            Result.failure()
        }
        try {
            withContext(Dispatchers.IO) {
                countDownLatch?.await()
            }
        } catch (_: InterruptedException) {
        }
        // Runs after the wait, so a finished scan is stopped through the same response object that
        // started it.
        cleanup()
        return result
    }

    override suspend fun getForegroundInfo(): ForegroundInfo {
        val builder: NotificationCompat.Builder = ScanUtils.createForegroundNotification(this.context)
        return ForegroundInfo(9999, builder.build())
    }

    private inner class MountScanResponse: IResponseScan {
        override fun ResponseScanInProgress(actionType: Int, packageAnalyzed: String?, progress: Int) {
            sendBroadcast(actionType, packageAnalyzed, progress)
        }

        override fun ResponseScanFinished(resultScan: ArrayList<ResultInfo>) {
            sendBroadcast(resultScan)
            // Releases doWork after the result broadcasts but before listeners are notified.
            countDownLatch?.countDown()
            BackgroundScans.notifyListeners(resultScan)
        }
    }

    @Synchronized
    private fun sendBroadcast(lastResults: ArrayList<ResultInfo>) {
        // Results go out in chunks of at most 300 per intent. Example: 650 results send three
        // intents of 300, 300 and 50, and only the last carries DURATION; an empty list sends
        // nothing.
        val offset = 300
        val listLength = offset
        val tempList = ArrayList<ResultInfo>()
        val duration = SystemClock.elapsedRealtime() - startTime
        var offsetIndex = 0
        while (offsetIndex < lastResults.size) {
            tempList.clear()
            for (listIndex in 0 until listLength) {
                if (offsetIndex >= lastResults.size) {
                    break
                }
                tempList.add(lastResults[offsetIndex])
                offsetIndex++
            }
            val intent = Intent("com.lantavia.scanner.ON_MOUNT_SCAN_RESULT")
            intent.setPackage(this.context.packageName)
            intent.putExtra("RESULT_LIST", tempList)
            // offsetIndex reaching the list size marks the final chunk.
            if (offsetIndex >= lastResults.size) {
                intent.putExtra("DURATION", duration)
            }
            // Reports the full list size once for each chunk sent.
            BDUtils.reportMessage(Scanner.getInstance().crashReporter, "BDScanOnMountService.listSize=" + lastResults.size)
            this.context.sendBroadcast(intent)
        }
    }
}
