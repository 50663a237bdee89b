package session

import android.content.Context
import com.bd.android.connect.login.ConnectLoginManager
import com.bd.android.connect.ping.PingScheduler

/**
 * Keeps the cloud informed of a logged-in session: while logged in the daily connect ping of the
 * app id runs, and logging out cancels it.
 */
object SessionTracker {

    fun start(context: Context) {
        if (ConnectLoginManager.isInitialized()) {
            PingScheduler.schedulePing(context, ConnectLoginManager.requireInstance().appId)
        }
    }

    fun stop(context: Context) {
        PingScheduler.cancelPing(context)
    }
}
