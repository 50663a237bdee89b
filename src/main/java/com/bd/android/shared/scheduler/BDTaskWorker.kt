/*
 * Runs a scheduled WorkManager job that becomes a broadcast sent only to this app's own package.
 * The input data carries a tag, and the scheduler's stored JSON string for that tag gives the
 * action, an optional request code and an optional payload. The work fails if the tag is missing
 * or nothing is stored under it.
 */
package com.bd.android.shared.scheduler

import android.content.Context
import android.content.Intent
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.bd.android.shared.BDUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * Worker class that sends the scheduled task's broadcast to this application's package
 */
class BDTaskWorker(context: Context, workerParameters: WorkerParameters) : Worker(context, workerParameters) {

    override fun doWork(): Result {
        val tag = inputData.getString("tag")
        if (tag == null) {
            BDUtils.logDebugInfo(TAG, "doWork(..) Result.failure() inputData.getString(TASK_TAG) == null")
            return Result.failure()
        } else {
            BDUtils.logDebugInfo(TAG, "doWork(..) tag = $tag")
        }

        val jsString: String = BDTaskScheduler.getInstance(applicationContext).optStringData(tag) ?: run {
            BDUtils.logDebugInfo(TAG, "doWork(..) tag = $tag Result.failure() optStringData(tag) == null")
            return Result.failure()
        }
        // Happens before the intent is built, so this step has already run even if a later line
        // throws.
        BDTaskScheduler.getInstance(applicationContext).removeFromPrefIfOneOff(tag)

        val broadcastIntent = Intent()
        // If the stored JSON has no action or cannot be parsed, getValue returns null and this
        // cast throws.
        val action: String = getValue("action", jsString) as String
        val code: Int? = getValue("code", jsString) as Int?

        code?.let {
            broadcastIntent.putExtra("request_code", it)
        }
        val data: String? = getValue("data", jsString) as String?

        data?.let {
            broadcastIntent.putExtra("payload", it)
        }

        // Restricting the intent to this package keeps receivers in other apps from getting it.
        broadcastIntent.setPackage(applicationContext.packageName)
        broadcastIntent.action = action
        applicationContext.sendBroadcast(broadcastIntent)
        BDUtils.logDebugError(TAG, "sendBroadcast(..) tag = $tag")

        return Result.success()
    }

    /**
     * Parses the whole string again on every call; a parse error is logged and gives null.
     */
    private fun getValue(key: String, jsString: String): Any? {
        try {
            val jsonObj = JSONObject(jsString)
            return jsonObj.opt(key)
        } catch (e: JSONException) {
            BDUtils.logDebugError(TAG, "getValue(..) " + e.message)
        }
        return null
    }

    companion object {
        private const val TAG = "BDTaskWorker"
    }
}
