package sync

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import org.greenrobot.eventbus.EventBus

/**
 * Waits for the network: the scheduled work runs once the device is connected and posts
 * InternetOnEvent.
 */
object SyncScheduler {
    private const val WORK_NAME = "sync.SyncScheduler"

    fun schedule(context: Context) {
        val request = OneTimeWorkRequest.Builder(InternetOnWorker::class.java)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .build()
        WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.KEEP, request)
    }

    /**
     * Drops the scheduled work; with keepRunning the work already started is left to finish.
     */
    fun cancel(context: Context, keepRunning: Boolean = false) {
        val workManager = WorkManager.getInstance(context)
        if (!keepRunning) {
            workManager.cancelUniqueWork(WORK_NAME)
        } else {
            val infos = workManager.getWorkInfosForUniqueWork(WORK_NAME)
            infos.addListener({
                for (info in infos.get()) {
                    if (info.state == WorkInfo.State.ENQUEUED || info.state == WorkInfo.State.BLOCKED) {
                        workManager.cancelWorkById(info.id)
                    }
                }
            }, { it.run() })
        }
    }

    class InternetOnWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
        override fun doWork(): Result {
            EventBus.getDefault().post(InternetOnEvent())
            return Result.success()
        }
    }
}
