/*
 * Pairs a numeric VPN-preparation code with an optional consent intent.
 */
package app.weldedor

import android.content.Intent

data class FirewallResult(var errCode: Int, var intent: Intent?) {
    override fun toString(): String = "IdsResult(errCode=$errCode, intent=$intent)"
}
