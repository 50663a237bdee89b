/*
 * Runs the EventsRepo singleton's sendEvents as a background WorkManager job.
 */
package com.lantavia.karma.work

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.lantavia.karma.EventsRepo

internal class SyncWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {
    override fun doWork(): Result {
        EventsRepo.getInstance().sendEvents()
        // Success is returned whenever sendEvents returns without throwing, so WorkManager does
        // not retry the run.
        return Result.success()
    }
}
