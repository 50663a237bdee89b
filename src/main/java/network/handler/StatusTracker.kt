package network.handler

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.os.Process
import java.net.InetSocketAddress

/**
 * Finds the UID of the app that owns a connection (Android 10 and later).
 */
class StatusTracker(context: Context) {
    private val connectivityManager =
        context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Process.INVALID_UID when the owner cannot be found.
     */
    fun resolve(protocol: Int, localAddr: String, localPort: Int, remoteAddr: String, remotePort: Int): Int {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return Process.INVALID_UID
        }
        return try {
            connectivityManager.getConnectionOwnerUid(
                protocol,
                InetSocketAddress(localAddr, localPort),
                InetSocketAddress(remoteAddr, remotePort)
            )
        } catch (e: RuntimeException) {
            Process.INVALID_UID
        }
    }
}
