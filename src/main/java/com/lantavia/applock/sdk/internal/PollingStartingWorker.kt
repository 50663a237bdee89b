/*
 * Runs as a WorkManager coroutine job that starts PollingService with the action passed in its
 * input data. getForegroundInfo supplies the notification used when the work runs in the
 * foreground, preferring the module's notification and id over the defaults.
 */
package com.lantavia.applock.sdk.internal

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import app.lock2.AppLockUtils.buildForegroundServiceNotification
import com.lantavia.applock.sdk.PollingService
import com.lantavia.applock.sdk.commands.appLockModule

class PollingStartingWorker(context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {

    private val appContext: Context = context

    override suspend fun doWork(): Result {
        // Without this input key, doWork returns failure and no service is started.
        val action = inputData.getString("intent_action_field")
        action?.let {
            val startIntent = Intent(appContext, PollingService::class.java)
            startIntent.action = action

            // From API 26 a background start needs startForegroundService, after which the service
            // must call startForeground promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                appContext.startForegroundService(startIntent)
            } else {
                appContext.startService(startIntent)
            }

            return Result.success()
        }

        return Result.failure()
    }

    override suspend fun getForegroundInfo(): ForegroundInfo {

        var notification = buildForegroundServiceNotification(appContext).build()
        appLockModule?.notification?.let {
            notification = it
        }

        // Falls back to 9999 when either the module or its notifId is null.
        val notifId: Int = appLockModule?.notifId ?: 9999

        return ForegroundInfo(notifId, notification)
    }

    companion object
}
