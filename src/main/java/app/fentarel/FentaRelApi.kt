/*
 * Turns web-protection commands into callback-based calls. Each method builds a WEB_PROTECTION
 * command from its arguments and a lambda, then hands it to CloudSdk.sendCommand. The lambda
 * forwards the EvroVioResponse it receives to the caller's onResult. That response carries either
 * a success value or a FentaRelError. The object holds no state of its own, so it imposes no call
 * order between these methods.
 */
package app.fentarel

import android.app.Activity
import app.sdk.CloudSdk
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.webprotectiondns.sdk.commands.PauseStatus
import com.lantavia.webprotectiondns.sdk.commands.WEB_PROTECTION
import com.lantavia.webprotectiondns.sdk.commands.FentaRelError
import com.lantavia.webprotectiondns.sdk.commands.WhitelistedDomain
import org.json.JSONObject

object FentaRelApi {

    fun isProfileInstalled(onResult: (EvroVioResponse<Boolean, FentaRelError>) -> Unit) {
        CloudSdk.sendCommand(WEB_PROTECTION.CMD_PROFILE_INSTALLED { onResult(it) })
    }

    /**
     * The activity is handed to the command itself, so the permission request is tied to that
     * Activity, and the outcome returns only through onResult.
     */
    fun requestVpnPermission(activity: Activity,
                             onResult: (EvroVioResponse<Unit, FentaRelError>) -> Unit) {
        CloudSdk.sendCommand(WEB_PROTECTION.CMD_REQUEST_VPN_PERMISSION(activity) { onResult(it) })
    }

    fun stopProtection(onResult: (EvroVioResponse<Unit, FentaRelError>) -> Unit) {
        CloudSdk.sendCommand(WEB_PROTECTION.CMD_STOP_PROTECTION { onResult(it) })
    }

    fun startProtection(onResult: (EvroVioResponse<Unit, FentaRelError>) -> Unit) {
        CloudSdk.sendCommand(WEB_PROTECTION.CMD_START_PROTECTION { onResult(it) })
    }

    fun getStatus(onResult: (EvroVioResponse<Boolean, FentaRelError>) -> Unit) {
        CloudSdk.sendCommand(WEB_PROTECTION.CMD_GET_STATUS { onResult(it) })
    }


    /**
     * date and limit are forwarded unchanged, and the result arrives as a raw JSONObject that the
     * caller must parse.
     */
    fun getTopCategories(date: String,
                         limit: Int,
                         onResult: (EvroVioResponse<JSONObject, FentaRelError>) -> Unit) {
        CloudSdk.sendCommand(WEB_PROTECTION.CMD_GET_TOP_CATEGORIES(date, limit) { onResult(it) })
    }

    fun getScanReport(fromDate: String, toDate: String,
                       onResult: (EvroVioResponse<JSONObject, FentaRelError>) -> Unit) {
        CloudSdk.sendCommand(WEB_PROTECTION.CMD_GET_SCAN_REPORT(fromDate, toDate) { onResult(it) })
    }

    fun getThreats(count: Int,
                   fromDate: String?,
                   toDate: String?,
                   onResult: (EvroVioResponse<JSONObject, FentaRelError>) -> Unit) {

        // The command takes fromDate and toDate first and count last, unlike this method's
        // parameter order; null dates are passed through as they are.
        CloudSdk.sendCommand(WEB_PROTECTION.CMD_GET_THREATS(fromDate, toDate, count) { onResult(it) })
    }

    fun addWhitelistDomains(domains: Set<WhitelistedDomain>,
                            onResult: (EvroVioResponse<Unit, FentaRelError>) -> Unit) {
        CloudSdk.sendCommand(
            WEB_PROTECTION.CMD_ADD_WHITELIST_DOMAINS(domains) { onResult(it) }
        )
    }

    /**
     * Removal takes plain domain strings while adding takes WhitelistedDomain values, so callers
     * pass the domain text rather than the objects returned by getWhitelistDomains.
     */
    fun removeWhitelistDomains(domains: Set<String>,
                               onResult: (EvroVioResponse<Unit, FentaRelError>) -> Unit) {
        CloudSdk.sendCommand(WEB_PROTECTION.CMD_REMOVE_WHITELIST_DOMAINS(domains) { onResult(it) })
    }

    fun getWhitelistDomains(onResult: (EvroVioResponse<Set<WhitelistedDomain>, FentaRelError>) -> Unit) {
        CloudSdk.sendCommand(WEB_PROTECTION.CMD_GET_WHITELIST_DOMAINS { onResult(it) })
    }

    fun pauseProtection(onResult: (EvroVioResponse<PauseStatus, FentaRelError>) -> Unit) {
        // Always sends the fixed value 10, so callers cannot choose another.
        CloudSdk.sendCommand(WEB_PROTECTION.CMD_PAUSE_PROTECTION(10) { onResult(it) })
    }
}
