package app.network

import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * Tells whether the device's active network is a Wi-Fi network.
 */
class WifiStateChecker(private val strategy: WifiCheckStrategy) {
    fun isWifiConnected(connectivityManager: ConnectivityManager): Boolean {
        val network = connectivityManager.activeNetwork ?: return false
        return connectivityManager.getNetworkCapabilities(network)
            ?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
    }
}
