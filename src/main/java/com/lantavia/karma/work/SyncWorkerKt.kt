/*
 * Schedules and cancels one delayed SyncWorker run under the unique work name "sync", through the
 * WorkManager instance from getSafeRemoteWMInstance.
 */
@file:JvmName("SyncWorkerKt")

package com.lantavia.karma.work

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import com.bd.android.shared.getSafeRemoteWMInstance
import com.lantavia.karma.Configuration

internal fun enqueueDelayedSync(context: Context) {
    val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
    // The delay is Configuration.syncInterval in Configuration.timeUnit, and the run also waits
    // for a connected network.
    val workRequest = OneTimeWorkRequestBuilder<SyncWorker>()
        .setConstraints(constraints)
        .setInitialDelay(Configuration.syncInterval.toLong(), Configuration.timeUnit)
        .build()

    // KEEP leaves an already queued "sync" request in place, so repeated calls do not push its
    // delay back.
    getSafeRemoteWMInstance(context).enqueueUniqueWork(
        "sync",
        ExistingWorkPolicy.KEEP,
        workRequest
    )
}

internal fun cancelDelayedSync(context: Context) =
    getSafeRemoteWMInstance(context).cancelUniqueWork("sync")
