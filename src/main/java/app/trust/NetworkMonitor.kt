package app.trust

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import app.network.WifiCheckStrategy
import app.network.WifiStateChecker
import com.bd.android.shared.BDUtils.logDebugDebug
import uv.r_2
import uv.t_2
import vv.e_2
import vv.g_2

class NetworkMonitor(private val connectivityManager: ConnectivityManager) {
    private val store = WifiStateChecker(WifiCheckStrategy())
  class NetworkStateCallback(private val producer: t_2<Boolean>) :
    ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
      super.onAvailable(network)
      logDebugDebug("NetworkMonitor", "onAvailable emit")
      producer.v(true)
    }

    override fun onLost(network: Network) {
      producer.v(false)
      logDebugDebug("NetworkMonitor", "onLost emit")
      super.onLost(network)
    }
  }

  val connected: e_2<Boolean> = g_2.c {
      val request = NetworkRequest.Builder()
      .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
      .build()

      val networkStateCallback = NetworkStateCallback(this)
      v(store.isWifiConnected(connectivityManager))
      connectivityManager.registerNetworkCallback(request, networkStateCallback)
      r_2.a(this) {
        logDebugDebug("NetworkMonitor", "awaitClose called")
        connectivityManager.unregisterNetworkCallback(networkStateCallback)
      }
    }
}
