/*
 * Runs as a WorkManager task that turns its input Data into a PendingIntent broadcast to
 * PushReceiver and fires it at once. doWork chooses the builder from the action key: a
 * registration request, or a push send or unregister request. Both builders pass
 * GoogleRegistrar.senderHash of a key as the request code, so with FLAG_UPDATE_CURRENT a later
 * request for the same key updates the earlier pending intent instead of adding a new one. The
 * companion's isTaskScheduled lets callers check by tag whether such work is already running or
 * queued.
 */
package com.bd.android.connect.push

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.WorkInfo
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.bd.android.shared.BDUtils
import com.bd.android.shared.getSafeWMInstance
import org.json.JSONObject

class PushAlarmsWorker(
    context: Context,
    workerParams: WorkerParameters
) : Worker(
    context,
    workerParams
) {
    companion object {
        private val TAG = PushAlarmsWorker::class.java.simpleName

        /**
         * get() blocks the calling thread until WorkManager answers; any exception, such as an
         * interrupted or failed query, is reported as not scheduled.
         */
        fun isTaskScheduled(
            tag: String, context: Context
        ): Boolean {
            try {
                val statuses: List<WorkInfo> = getSafeWMInstance(context)
                    .getWorkInfosByTag(tag).get()
                // Only RUNNING and ENQUEUED count, so work under this tag that is BLOCKED,
                // SUCCEEDED, FAILED or CANCELLED reads as not scheduled.
                val running = statuses.any { workInfo ->
                    workInfo.state in
                            arrayOf(WorkInfo.State.RUNNING, WorkInfo.State.ENQUEUED)
                }

                BDUtils.logDebugInfo((TAG), ("Is task with tag ->$tag<- scheduled? -> $running"))

                return running
            } catch (ex: Exception) {
                BDUtils.logDebugInfo((TAG), ("Task with tag ->$tag<- is not scheduled! Scheduling now..."))
                return false
            }
        }
    }

    private val appContext: Context? = context.applicationContext

    private fun buildRegistrationIntent(inputData: Data): PendingIntent {
        // A missing sender becomes an empty string, which still hashes to a request code and
        // yields a sendable intent.
        val sender = inputData.getString("INTENT_EXTRAS_SENDER") ?: ""
        val intent = Intent(appContext, PushReceiver::class.java)
        intent.action = "com.lantavia.fcm.intent.REGISTRATION"
        intent.putExtra("INTENT_EXTRAS_SENDER", sender)
        return PendingIntent.getBroadcast(
            appContext, GoogleRegistrar.senderHash(sender),
            intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    private fun buildPushIntent(inputData: Data): PendingIntent {
        val push = inputData.getString("push_topic") ?: ""
        val sender = inputData.getString("INTENT_EXTRAS_SENDER") ?: ""
        val appId = inputData.getString("app_id") ?: ""
        val googleToken = inputData.getString("google_id")
        val register: Boolean = inputData.getBoolean("register", false)
        val destination: String? = inputData.getString("connect_destination")
        val intent = Intent(appContext, PushReceiver::class.java)
        // The register flag, not the incoming action, picks the outgoing action, and a missing
        // flag defaults to unregister.
        intent.action = when (register) {
            true -> "com.lantavia.fcm.intent.SEND"
            false -> "com.lantavia.push.intent.UNREGISTER"
        }
        intent.putExtra("push_topic", push)
        intent.putExtra("INTENT_EXTRAS_SENDER", sender)
        intent.putExtra("app_id", appId)
        googleToken?.let { intent.putExtra("google_token", googleToken) }
        destination?.let { intent.putExtra("connect_destination", destination) }

        // A destination string must be valid JSON, because JSONObject throws on malformed text and
        // that exception propagates out of doWork.
        val key = PushRegistrar.buildKey(
            sender,
            appId,
            push,
            destination?.let { JSONObject(it) })
        // The unregister suffix changes the hashed key, so an unregister intent normally gets its
        // own request code instead of updating the register intent for the same topic.
        val registrationId = when (register) {
            true -> key
            false -> key + "unregister"
        }

        return PendingIntent.getBroadcast(
            appContext, GoogleRegistrar.senderHash(registrationId),
            intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    override fun doWork(): Result {
        val action = inputData.getString("com.lantavia.fcm.intent.ACTION")
        // A missing or unknown action yields null, and the work then ends with failure and no
        // broadcast.
        val pendingIntent: PendingIntent? = when (action) {
            "com.lantavia.fcm.intent.REGISTRATION" -> buildRegistrationIntent(inputData)
            "com.lantavia.fcm.intent.SEND", "com.lantavia.push.intent.UNREGISTER" -> buildPushIntent(
                inputData
            )
            else -> {
                null
            }
        }
        BDUtils.logDebugInfo(TAG, "doWork() -> action: $action --- pendingIntent: $pendingIntent")
        return if (pendingIntent != null) {
            // Success means only that the broadcast was dispatched, not that PushReceiver handled
            // it.
            pendingIntent.send()
            val result = Result.success()
            BDUtils.logDebugInfo(TAG, "AlarmWorker success")
            result
        } else {
            val result = Result.failure()
            BDUtils.logDebugInfo(TAG, "AlarmWorker failure")
            result
        }
    }
}
