/*
 * Reacts to each received push by prepending its text to a bounded on-screen log, showing a toast
 * on the main thread and posting a notification, each step gated by a PushDebugConfig setting.
 * onPushReceived is the entry point. Between calls the class keeps only the log buffer and a
 * main-thread Handler that is created lazily.
 */
package app.push.callback

import android.annotation.SuppressLint
import android.content.Context
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.bd.android.shared.SharedUtils
import com.bd.android.shared.notifications.NotificationsUtils
import java.util.ArrayDeque

internal class PushMessageMonitor(private val config: PushDebugConfig) {
    private var mainHandler: Handler? = null
    private val recentMessages: ArrayDeque<String> = ArrayDeque<String>()

    private fun appendToOutput(rawText: String) {
        // Evicts the oldest entry once the buffer holds maxEntries, since new entries go at the
        // front: with maxEntries 3 and entries C, B, A, a new D gives D, C, B.
        if (recentMessages.size == config.maxEntries) {
            recentMessages.removeLast()
        }
        recentMessages.addFirst(rawText)
        val result = StringBuilder()
        for (message in recentMessages) {
            result.append(message).append("\n-----\n")
        }
        config.outputView?.text = result.toString()
    }

    @SuppressLint("MissingPermission")
    private fun showNotification(rawText: String, ctx: Context, channelId: String) {
        if (NotificationsUtils.hasNotificationsEnabled(ctx)) {
            val builder = NotificationCompat
                .Builder(ctx, channelId)
            builder.setContentTitle("NewPushReceived")
                .setStyle(NotificationCompat.BigTextStyle().bigText(rawText))
                .setAutoCancel(true)
            val notificationManager = NotificationManagerCompat.from(ctx) // Builds the notification and issues it.
            // The id is the current time in milliseconds truncated to Int, so successive pushes
            // normally get separate notifications instead of replacing each other.
            notificationManager.notify(
                System.currentTimeMillis()
                    .toInt(), builder.build()
            )
        }
    }

    private fun showToast(text: String, ctx: Context) {
        // The Handler is created on first use and bound to the main looper, so the toast shows on
        // the UI thread whatever thread the push arrives on.
        if (mainHandler == null) {
            mainHandler = Handler(Looper.getMainLooper())
        }
        mainHandler?.post {
            displayToast(ctx, text)
        }
    }

    private fun displayToast(ctx: Context, text: String) {
        // Durations above 3500 ms are covered by repeating the toast every 3500 ms through a
        // CountDownTimer; shorter durations show one toast.
        if (config.toastDurationMillis > 3500L) {
            ToastCountdown(
                context = ctx, text = text,
                durationMillis = config.toastDurationMillis.toLong(),
                intervalMillis = 3500L
            )
                .start()
        } else {
            SharedUtils.makeToast(ctx, text, true, false)
        }
    }

    private class ToastCountdown(
        private val context: Context,
        private val text: String,
        durationMillis: Long,
        intervalMillis: Long
    ) : CountDownTimer(
        durationMillis,
        intervalMillis
    ) {
        override fun onTick(millisUntilFinished: Long) {
            SharedUtils.makeToast(context, text, true, false)
        }

        override fun onFinish() {
        }
    }

    fun onPushReceived(rawText: String, ctx: Context) {
        // The log is written only when a view is attached and maxEntries is positive; the prefix
        // marks each entry as a push.
        if (config.maxEntries > 0 && config.outputView != null) {
            appendToOutput("Push=$rawText")
        }
        if (config.enabled) {
            showToast(rawText, ctx)
        }
        // A notification is posted only when a channel id is set, independent of the toast flag.
        config.channelId?.let {
            showNotification(rawText, ctx, it)
        }
    }
}
