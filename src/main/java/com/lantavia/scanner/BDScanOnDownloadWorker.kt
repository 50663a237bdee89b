/*
 * Scans one downloaded file, named by the "filePath" input, inside a coroutine worker that can run
 * in the foreground. doWork marks the file's cache entry as in progress and starts the scan with a
 * ScanResponse callback. It then suspends on a one-count latch on the IO dispatcher until the
 * callback releases it. The callback records the finished state in the cache and, depending on the
 * state returned, broadcasts the first result, schedules a rescan, or just releases the latch. The
 * worker reports success whenever it has a path, whatever the scan outcome.
 */
package com.lantavia.scanner

import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.bd.android.shared.BDUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.CountDownLatch

internal class BDScanOnDownloadWorker(
    val context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    private val tag = BDScanOnDownloadWorker::class.java.simpleName

    private val filePath: String? = inputData.getString("filePath")
    /**
     * Created fresh in each doWork call; every final path of the callback counts it down,
     * otherwise doWork stays suspended.
     */
    private var countDownLatch: CountDownLatch? = null

    override suspend fun doWork(): Result {
        BDUtils.logDebugDebug(tag, "doWork started for filePath: " + this.filePath)

        if (this.filePath == null) {
            return Result.failure()
        }

        countDownLatch = CountDownLatch(1)
        startPathScan()
        try {
            withContext(Dispatchers.IO) {
                countDownLatch?.await()
            }
        } catch (_: InterruptedException) {
        }
        return Result.success()
    }

    private fun startDelayedPathScan() {
        BDUtils.logDebugDebug(
            tag,
            "Worker will redo the scan for $filePath after ${RESCAN_TIME} milliseconds"
        )

        // A one-shot Timer; cancelling it inside run lets the timer's background thread end after
        // this single rescan.
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                timer.cancel()
                startPathScan()
            }
        }, RESCAN_TIME)
    }

    private fun startPathScan() {
        // Runs from doWork and also on the Timer thread, so a rescan repeats the in-progress mark
        // before scanning again.
        this.filePath?.also {
            BDUtils.logDebugDebug(tag, "Worker will start the scan for $it")
            Scanner.initialize(context)
            val bdds = Scanner.getInstance()
            handleCacheOperation(
                context,
                it,
                CacheOperation.UPDATE_ELEMENT_STATE,
                CacheElementState.SCAN_IN_PROGRESS
            )
            bdds.scanDownloadedPackage(it, ScanResponse())
        }
    }

    override suspend fun getForegroundInfo(): ForegroundInfo {
        val builder: NotificationCompat.Builder = ScanUtils.createForegroundNotification(context)
        // Uses the same notification id as the install and mount workers.
        return ForegroundInfo(9999, builder.build())
    }

    private inner class ScanResponse : IResponseScan {
        override fun ResponseScanInProgress(actionType: Int, packageAnalyzed: String?, progress: Int) {
        }

        override fun ResponseScanFinished(resultScan: ArrayList<ResultInfo>?) {
            // With no path, the latch is released without touching the cache.
            if (filePath == null) {
                countDownLatch?.countDown()
                return
            }

            // handleCacheOperation returns the resulting element state, and that state, rather
            // than the scan outcome, picks the branch.
            when (handleCacheOperation(
                context,
                filePath,
                CacheOperation.UPDATE_ELEMENT_STATE,
                CacheElementState.SCAN_FINISHED
            )) {
                CacheElementState.SCAN_FINISHED -> {
                    // A finished state with no results just ends the wait; with results, only the
                    // first entry is broadcast.
                    if (resultScan.isNullOrEmpty()) {
                        countDownLatch?.countDown()
                    } else {
                        handleScanFinished(resultScan[0])
                    }
                }
                // The file changed size during the scan, so it is scanned again after
                // RESCAN_TIME. The latch stays held, so doWork keeps waiting.
                CacheElementState.NEW_EVENT_DIFFERENT_SIZE -> {
                    startDelayedPathScan()
                }
                else -> {
                    countDownLatch?.countDown()
                }
            }
        }
    }

    private fun handleScanFinished(resultScan: ResultInfo) {
        sendBroadcast(resultScan)
        // Released after the broadcast is sent but before listeners are notified, so doWork may
        // resume while listeners are still running.
        countDownLatch?.countDown()
        BackgroundScans.notifyListeners(arrayListOf(resultScan))
    }

    private fun sendBroadcast(resultScan: ResultInfo) {
        BDUtils.logDebugDebug(tag, "Scan result for $filePath is $resultScan")

        val intent = Intent("com.lantavia.scanner.ON_DOWNLOAD_SCAN_RESULT")
        // setPackage limits delivery to receivers in this app's own package.
        intent.setPackage(this.context.packageName)
        intent.putExtra("RESULT", resultScan)
        this.context.sendBroadcast(intent)
    }

}
