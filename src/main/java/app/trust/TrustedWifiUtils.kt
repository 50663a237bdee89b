/*
 * Decides whether a Wi-Fi network should join or match trusted entries held by AppLockManager,
 * comparing SSID, BSSID and distance, with 80 metres as the nearness limit throughout.
 */
package app.trust

import android.location.Location
import android.util.Log
import app.lock2.AppLockManager
import com.bd.android.shared.BDUtils.logDebugDebug
import org.json.JSONException
import org.json.JSONObject

object TrustedWifiUtils {

  /**
   * A missing or non-numeric coordinate yields both values null rather than one.
   */
  private fun parseLocation(jsonObject: JSONObject): Pair<Double?, Double?> =
    try {
      jsonObject.getDouble("latitude") to jsonObject.getDouble("longitude")
    } catch (ex: JSONException) {
      null to null
    }

  /**
   * Keyed by BSSID, so entries lacking a BSSID or SSID are skipped and a repeated BSSID keeps the
   * last SSID.
   */
  private fun getTrustedWifiMap(): Map<String, String> =
    buildMap {
      for (trustedWifi in AppLockManager.requireInstance().trustedWifiList) {
        put(trustedWifi.bssid ?: continue, trustedWifi.ssid ?: continue)
      }
    }

  private fun isNearTrustedWifi(
    locationToBeRemoved: Location,
    trustedWifiJsonObject: JSONObject
  ): Boolean {
    val trustedWifiLocation = Location("")
    val (latitude, longitude) = parseLocation(trustedWifiJsonObject)
    if (latitude != null && longitude != null) {
      trustedWifiLocation.latitude = latitude
      trustedWifiLocation.longitude = longitude
      return locationToBeRemoved.distanceTo(trustedWifiLocation) < 80f
    }
    // A trusted wifi without stored coordinates counts as near
    return true
  }

  /**
   * Gives the nearest stored point for this SSID in whole metres, truncated, so 79.9 m becomes 79;
   * returns 0 for a null location or when no coordinates are stored.
   */
  fun getDistanceToTrustedWifi(currentSsid: String, currentLocation: Location?): Int {
    if (currentLocation == null) return 0
    return AppLockManager.requireInstance().trustedWifiList
      .filter { it.ssid == currentSsid && it.latitude != null && it.longitude != null }
      .map { trustedWifi ->
        Location(null as String?).apply {
          latitude = trustedWifi.latitude!!
          longitude = trustedWifi.longitude!!
        }
      }
      .map { loc -> currentLocation.distanceTo(loc).toInt() }
      .minOrNull() ?: 0
  }

  /**
   * Matches on exact SSID and BSSID, on SSID alone when no location is given, or on SSID plus a
   * different BSSID within 80 m or with no stored coordinates; malformed JSON gives false.
   */
  fun matchesTrustedWifi(
    bssidToBeRemoved: String,
    ssidToBeRemoved: String,
    locationToBeRemoved: Location?,
    trustedWifiJsonObject: JSONObject
  ): Boolean {
    try {
      val trustedBssid = trustedWifiJsonObject.getString("bssid")
      val ssid = trustedWifiJsonObject.getString("ssid")

      if (trustedBssid == bssidToBeRemoved && ssid == ssidToBeRemoved) {
        return true
      }

      if (ssid == ssidToBeRemoved && locationToBeRemoved == null) {
        return true
      }

      return trustedBssid != bssidToBeRemoved &&
          ssid == ssidToBeRemoved &&
          locationToBeRemoved != null &&
          isNearTrustedWifi(
            locationToBeRemoved,
            trustedWifiJsonObject,
          )
    } catch (ex: JSONException) {
      logDebugDebug(TrustedWifiUtils::class.java.simpleName, Log.getStackTraceString(ex))
    }
    return false
  }

  /**
   * True when the SSID is known but this BSSID is not: with map {aa to Home}, Home at bb gives
   * true and Home at aa gives false.
   */
  fun shouldTrustWifi(currentSsid: String, currentBssid: String): Boolean {
    val trustedWifiMap = getTrustedWifiMap()
    logDebugDebug("TrustedWifiUtils", "Trusted wifi map: $trustedWifiMap")
    val containsBssidNot = !trustedWifiMap.keys.contains(currentBssid)
    val containsSsid = trustedWifiMap.values.contains(currentSsid)
    val shouldTrust = containsBssidNot && containsSsid
    logDebugDebug(
      "TrustedWifiUtils",
      "containsBssidNot: $containsBssidNot containsSsid: $containsSsid shouldTrust: $shouldTrust",
    )
    return shouldTrust
  }
}
