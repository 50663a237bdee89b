/*
 * Reports a location request's result: a nullable fix or an error text.
 */
package app.trust

import android.location.Location

interface LocationCallback {
  fun onLocationReceived(location: Location?)
  fun onLocationError(errorMessage: String)
}
