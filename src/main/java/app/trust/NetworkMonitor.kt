/*
 * Exposes Wi-Fi connectivity as a Flow of booleans. Each collection first sends the state
 * WifiStateChecker reports, then registers a Wi-Fi-only callback that sends true when a network
 * becomes available and false when one is lost.
 */
package app.trust

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import app.network.WifiCheckStrategy
import app.network.WifiStateChecker
import com.bd.android.shared.BDUtils.logDebugDebug
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

class NetworkMonitor(private val connectivityManager: ConnectivityManager) {
    private val store = WifiStateChecker(WifiCheckStrategy())
  /**
   * Uses trySend, so the callback never suspends; a value the channel cannot take is dropped.
   */
  class NetworkStateCallback(private val producer: ProducerScope<Boolean>) :
    ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
      super.onAvailable(network)
      logDebugDebug("NetworkMonitor", "onAvailable emit")
      producer.trySend(true)
    }

    override fun onLost(network: Network) {
      producer.trySend(false)
      logDebugDebug("NetworkMonitor", "onLost emit")
      super.onLost(network)
    }
  }

  val connected: Flow<Boolean> = callbackFlow {
      val request = NetworkRequest.Builder()
      .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
      .build()

      val networkStateCallback = NetworkStateCallback(this)
      // Sent before registration so a collector gets the current state even if no network event
      // follows.
      trySend(store.isWifiConnected(connectivityManager))
      connectivityManager.registerNetworkCallback(request, networkStateCallback)
      // Keeps the flow open until the collector cancels, then unregisters the callback.
      awaitClose {
        logDebugDebug("NetworkMonitor", "awaitClose called")
        connectivityManager.unregisterNetworkCallback(networkStateCallback)
      }
    }
}
