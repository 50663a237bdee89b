/*
 * Checks location permissions and GPS state, then reads the fused provider's last known location
 * and reports it through a LocationCallback. fetchLocation starts at retry count zero, and each
 * failed read goes through retryOrFail. That call reissues requestLocation with the count raised
 * by one until it reaches maxRetries, then reports an error. When permission or GPS is missing,
 * requestLocation only logs and returns, so the callback is not invoked.
 */
package app.trust

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import com.bd.android.shared.BDUtils.logDebugError
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices

object LocationUtils {
  /**
   * With maxRetries 3, attempts carry counts 0 to 3, so four reads fail before onLocationError
   * fires.
   */
  private fun retryOrFail(
    retryCount: Int,
    maxRetries: Int,
    context: Context,
    fusedLocationClient: FusedLocationProviderClient,
    callback: LocationCallback,
    exception: Exception
  ) {
    if (retryCount < maxRetries) {
      val nextRetry = retryCount + 1
      requestLocation(context, fusedLocationClient, nextRetry, maxRetries,callback)
    } else {
      callback.onLocationError(
        "Failed to get location after $maxRetries retries: ${exception.message}")
    }
  }

    fun hasFineLocationPermission(context: Context): Boolean = ContextCompat.checkSelfPermission(
        context,
        Manifest.permission.ACCESS_FINE_LOCATION
  ) == PackageManager.PERMISSION_GRANTED

  fun hasCoarseLocationPermission(context: Context): Boolean =
    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

  /**
   * Needs both fine and coarse grants; either one alone gives false.
   */
  fun hasLocationPermission(context: Context): Boolean {
    return hasFineLocationPermission(context) && hasCoarseLocationPermission(context)
  }

  fun hasBackgroundLocationPermission(context: Context): Boolean =
    ContextCompat.checkSelfPermission(context,
        Manifest.permission.ACCESS_BACKGROUND_LOCATION
  ) == PackageManager.PERMISSION_GRANTED

  /**
   * From Android Q on, only the background grant is checked; older versions check the foreground
   * pair instead.
   */
  fun hasRequiredLocationPermission(context: Context): Boolean =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      hasBackgroundLocationPermission(context)
    } else {
      hasLocationPermission(context)
    }

  fun isGpsEnabled(context: Context): Boolean {
    val locationManager =
      context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
  }

  fun lacksRequiredPermission(context: Context): Boolean =
    !hasRequiredLocationPermission(context)

  fun isGpsDisabled(context: Context): Boolean = !isGpsEnabled(context)

  /**
   * The permission lint is suppressed because lacksRequiredPermission runs first; a successful
   * read may still deliver a null location, which goes to the callback unchanged.
   */
  @SuppressLint("MissingPermission")
  private fun requestLocation(
    context: Context,
    fusedLocationClient: FusedLocationProviderClient,
    retryCount: Int = 0,
    maxRetries: Int,
    callback: LocationCallback
  ) {
    if (lacksRequiredPermission(context)) {
      logDebugError("LocationUtils", "No location permission")
      return
    }

    if (isGpsDisabled(context)) {
      logDebugError("LocationUtils", "No location capability")
      return
    }

    val taskLocation = fusedLocationClient.lastLocation
    taskLocation.addOnSuccessListener { location -> callback.onLocationReceived(location) }
    taskLocation.addOnFailureListener {
      retryOrFail(retryCount, maxRetries, context, fusedLocationClient, callback, it)
    }
  }

  /**
   * Builds a new fused client on each call; a maxRetries of zero means a single attempt.
   */
  fun fetchLocation(
    context: Context,
    maxRetries: Int,
    callback: LocationCallback
  ) {
    val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)
    requestLocation(
      context,
      fusedLocationProviderClient,
      maxRetries = maxRetries,
      callback = callback
    )
  }
}
