/*
 * Publishes, through the connectionState flow, whether an internet-capable Wi-Fi network is up and
 * which access point BSSID it reports. One shared instance is built through getOrCreate and
 * registers a network request when constructed. The system then calls onAvailable and onLost,
 * which emit a new WifiConnection from a coroutine on the IO scope. Collectors only read the flow,
 * and isConnected is derived from the BSSID, not from wifiOn.
 */
package app.connect

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.bd.android.shared.SharedUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class WifiConnectionMonitor private constructor(context: Context) {

    private val scope = CoroutineScope(Dispatchers.IO)

    private val connectivityManager = ContextCompat.getSystemService(context, ConnectivityManager::class.java) as ConnectivityManager
    private val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    // "02:00:00:00:00:00" stands for an unknown BSSID
    val connectionState = MutableStateFlow(
        WifiConnection(
            wifiOn = false,
            bssid = "02:00:00:00:00:00"
        )
    )

    /**
     * Matches only networks with Wi-Fi transport that also advertise internet capability, so other
     * Wi-Fi links trigger no callbacks.
     */
    private val networkRequest: NetworkRequest =
        NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .build()

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            scope.launch {
                // A null BSSID maps to the unknown value, so this state can have wifiOn true while
                // isConnected is false.
                connectionState.emit(WifiConnection(wifiOn = true, wifiManager.connectionInfo.bssid ?: "02:00:00:00:00:00"))
            }
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            scope.launch {
                // Losing the network puts the flow back to the same value it starts with.
                connectionState.emit(WifiConnection(wifiOn = false, bssid = "02:00:00:00:00:00"))
            }
        }
    }

    init {
        try {
            // If this throws SecurityException, the callback is never registered and
            // connectionState keeps its initial value.
            connectivityManager.requestNetwork(networkRequest, networkCallback)
        } catch (exception: SecurityException) {
            SharedUtils.getCrashReporter()
                ?.log("Security exception could not start connectivity manager for Android: ${Build.VERSION.SDK_INT}")
        }
    }

    companion object {
        @Volatile
        private var instance: WifiConnectionMonitor? = null

        /**
         * Double-checked locking: the volatile read skips the lock once an instance exists, and
         * the second check under the lock stops two racing callers from each building one; later
         * calls ignore their context.
         */
        fun getOrCreate(context: Context): WifiConnectionMonitor = instance ?: synchronized(this) {
            instance ?: WifiConnectionMonitor(context).also { instance = it }
        }
    }

    data class WifiConnection(
        val wifiOn: Boolean,
        val bssid: String
    ) {
        /**
         * Depends only on bssid. For example, WifiConnection(true, unknown BSSID) reports false.
         */
        val isConnected: Boolean
            get() = bssid != "02:00:00:00:00:00"
    }
}
