/*
 * Adds newly seen access points of already trusted Wi-Fi names to the trusted list when the device
 * is near where that name was trusted. startListening collects NetworkMonitor's flow on an IO
 * coroutine. For each true value, WifiConnectionCollector reads the current Wi-Fi, and if
 * shouldTrustWifi finds the name trusted under other BSSIDs, updateTrustedWifi fetches a location
 * and stores the new BSSID with the current time. stopListening cancels that coroutine and must
 * come after startListening, since the job is lateinit and reading it uninitialised throws.
 */
package app.trust

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.net.ConnectivityManager
import android.net.wifi.WifiInfo
import app.lock2.AppLockManager
import app.lock2.AppLockApi.normalizeSsid
import app.trust.LocationUtils.fetchLocation
import app.trust.LocationUtils.lacksRequiredPermission
import app.trust.TrustedWifiUtils.getDistanceToTrustedWifi
import app.trust.TrustedWifiUtils.shouldTrustWifi
import com.bd.android.shared.BDUtils.logDebugDebug
import com.bd.android.shared.BDUtils.logDebugError
import com.bd.android.shared.SharedUtils.getConnectedWifiInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import time.Clock
import kotlinx.coroutines.flow.FlowCollector

class TrustedWifiMerger(private val context: Context) {
  private val connectivityManager =
    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
  private val networkMonitor = NetworkMonitor(connectivityManager)
  private lateinit var wifiMergerJob: Job

  /**
   * Returns without a location request when permission is missing or the trusted Wi-Fi setting is
   * off; the location is fetched with up to three retries.
   */
  @SuppressLint("MissingPermission")
  fun updateTrustedWifi(connectedWifi: WifiInfo) {
    if (lacksRequiredPermission(context)) {
      logDebugDebug("TrustedWifiMerger", "No location permission, returning")
      return
    }
    if (!AppLockManager.requireInstance().isTrustedWifiOn) {
      logDebugDebug("TrustedWifiMerger", "Smart wifi is disabled, returning")
      return
    }
    fetchLocation(
      context,
      3,
      object : LocationCallback {
        override fun onLocationReceived(location: Location?) {
          logDebugDebug("TrustedWifiMerger", "Location: $location")

          if (location == null) {
            logDebugError("TrustedWifiMerger", "Location is unavailable, not updating trusted wifi")
            return
          }

          // getDistanceToTrustedWifi yields 0 when no entry for this name has coordinates, so such
          // a name passes; with entries at 50 m and 200 m the nearest, 50, passes the 80 m limit.
          if (getDistanceToTrustedWifi(normalizeSsid(connectedWifi.ssid), location) < 80) {
            logDebugDebug(
              "TrustedWifiMerger", "Location is close enough, updating trusted wifi")
            AppLockManager.requireInstance()
              .addTrustedWifi(
                normalizeSsid(connectedWifi.ssid), connectedWifi.bssid, Clock.now())
          }
        }

        override fun onLocationError(errorMessage: String) {
          logDebugError(
            "TrustedWifiMerger", "Location error: $errorMessage, not updating trusted wifi")
        }
      })
  }

  class WifiConnectionCollector(
    private val merger: TrustedWifiMerger,
    private val scope: CoroutineScope
  ) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
      handleConnectionState(value)
    }

    /**
     * A false value does nothing beyond logging, so losing Wi-Fi removes no trust here.
     */
    suspend fun handleConnectionState(connected: Boolean) {
      logDebugDebug("TrustedWifiMerger", "Connected to wifi: $connected")
      if (!connected) {
        logDebugError("TrustedWifiMerger", "Is not connected to wifi, returning")
        return
      }

      val info = getConnectedWifiInfo(merger.context)
      if (info == null) {
        logDebugError("TrustedWifiMerger", "Wifi info is null, returning")
        return
      }

      val connectedSSID = normalizeSsid(info.ssid)
      logDebugDebug("TrustedWifiMerger", "Connected to wifi: $connectedSSID")

      // extract the bssid
      val connectedBSSID = info.bssid
      logDebugDebug("TrustedWifiMerger", "Connected to wifi: $connectedSSID, $connectedBSSID")

      // check if the wifi is trusted
      if (connectedSSID != "<unknown ssid>" && connectedBSSID != null) {
        if (shouldTrustWifi(connectedSSID, connectedBSSID)) {
          logDebugDebug("TrustedWifiMerger", "Wifi should be trusted, saving")
          merger.updateTrustedWifi(info)
        }
      }
    }
  }

  fun startListening() {
    // Listen for wifi connection changes
    logDebugDebug("TrustedWifiMerger", "Start listening for trusted wifi")
    // Each call launches a new coroutine in a fresh scope and keeps only the latest job for
    // stopListening.
    wifiMergerJob =
      CoroutineScope(Dispatchers.IO).launch {
        networkMonitor.connected.collect(WifiConnectionCollector(this@TrustedWifiMerger, this))
      }
  }

  fun stopListening() {
    logDebugDebug("TrustedWifiMerger", "Stop listening for trusted wifi")
    wifiMergerJob.cancel()
  }
}
