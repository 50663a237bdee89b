/*
 * Routes Flutter method-channel calls for web protection to a FentaRelApi service and a settings
 * service, and answers each call through the channel's Result. resolveMethodCall turns the method
 * name into a FentaRelMethods value and reads typed arguments from the call. It then hands a
 * callback to the matching service method, and each callback turns EvroVioResponse.Success into
 * result.success and EvroVioResponse.Error into result.error, with a code from errorCodeResolver.
 * Whitelist data crosses the channel as JSON strings that go through the shared Moshi instance.
 */
package com.lantavia.evrovio.fentarel.bridge.repository.commands

import android.app.Activity
import app.evrovio.Logger
import app.evrovio.PluginTag
import app.fentarel.FentaRelApi
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.FentaRelSettingsService
import com.lantavia.evrovio.bridge.sdkmodules.model.error.FentaRelErrorCodeResolver
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.FentaRelRepository
import com.lantavia.evrovio.model.error.mapper.getCode
import com.lantavia.evrovio.model.method.commands.FentaRelMethods
import com.lantavia.evrovio.model.method.commands.FentaRelMethods.*
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.webprotectiondns.sdk.commands.PauseStatus
import com.lantavia.webprotectiondns.sdk.commands.WhitelistedDomain
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject
import java.io.IOException

/**
 * Keeps no mutable state; the four injected dependencies are used only inside resolveMethodCall,
 * so one instance can serve repeated calls.
 */
class FentaRelRepositoryImpl(
    private val service: FentaRelApi,
    private val settingsService: FentaRelSettingsService,
    private val moshi: Moshi,
    internal val errorCodeResolver: FentaRelErrorCodeResolver
) : FentaRelRepository {

    /**
     * Returns false without touching result when the name maps to NOT_SUPPORTED or to a value with
     * no branch. Otherwise it returns true as soon as a branch has dispatched, while result is
     * mostly answered later from a service callback, so a caller that gets true must not reply to
     * the call itself.
     */
    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    @Throws(IOException::class)
    override fun resolveMethodCall(call: MethodCall, result: MethodChannel.Result, activity: Activity?): Boolean {
        val method = call.method
        val methodEnum = FentaRelMethods.fromString(method)
        if (methodEnum == NOT_SUPPORTED)
            return false

        when (methodEnum) {
            GET_WEB_PROTECTION_STATUS_ANDROID -> {
                // Success passes the service's status value to Dart unchanged, with no conversion.
                service.getStatus { resp ->
                    when (resp) {
                        is EvroVioResponse.Success -> result.success(resp.response)
                        is EvroVioResponse.Error -> result.error(
                            resp.error.getCode(errorCodeResolver),
                            resp.error.message, null
                        )
                    }
                }
            }
            START_WEB_PROTECTION -> {
                service.startProtection { resp ->
                    when (resp) {
                        is EvroVioResponse.Success -> result.success(true)
                        is EvroVioResponse.Error -> result.error(
                            resp.error.getCode(errorCodeResolver),
                            resp.error.message,
                            null
                        )
                    }
                }
            }
            STOP_WEB_PROTECTION -> {
                service.stopProtection { resp ->
                    when (resp) {
                        is EvroVioResponse.Success -> result.success(true)
                        is EvroVioResponse.Error -> result.error(
                            resp.error.getCode(errorCodeResolver),
                            resp.error.message,
                            null
                        )
                    }
                }
            }
            // A successful pause reports true only when the service returns PauseStatus.PAUSED;
            // any other status is still a success, sent as false rather than as an error.
            PAUSE_WEB_PROTECTION -> {
                service.pauseProtection { resp ->
                    when (resp) {
                        is EvroVioResponse.Success ->
                            result.success(resp.response == PauseStatus.PAUSED)
                        is EvroVioResponse.Error -> result.error(
                            resp.error.getCode(errorCodeResolver),
                            resp.error.message,
                            null
                        )
                    }
                }
            }
            GET_THREATS -> {
                // A missing or non-Int count becomes 0, and missing dates are passed to getThreats
                // as null. GET_SCAN_REPORT below substitutes empty strings instead.
                val count = call.argument<Any>("count") as? Int ?: 0
                val startDate = call.argument<Any>("fromDate") as? String
                val endDate = call.argument<Any>("toDate") as? String
                // The success value is sent as its toString() text, so Dart receives a string
                // rather than a structured map; the scan-report and top-categories branches do the
                // same.
                service.getThreats(count, startDate, endDate) { resp ->
                    when (resp) {
                        is EvroVioResponse.Success -> result.success(resp.response.toString())
                        is EvroVioResponse.Error -> result.error(
                            resp.error.getCode(errorCodeResolver),
                            resp.error.message, null
                        )
                    }
                }
            }
            GET_SCAN_REPORT -> {
                val startDate = call.argument<Any>("fromDate") as? String ?: ""
                val endDate = call.argument<Any>("toDate") as? String ?: ""
                service.getScanReport(startDate, endDate) { resp ->
                    when (resp) {
                        is EvroVioResponse.Success -> result.success(resp.response.toString())
                        is EvroVioResponse.Error -> result.error(
                            resp.error.getCode(errorCodeResolver),
                            resp.error.message, null
                        )
                    }
                }
            }
            GET_TOP_CATEGORIES -> {
                val date = call.argument<Any>("date") as? String ?: ""
                // A limit that arrives as any type other than Int falls back to 0. For example, a
                // Dart value too large for 32 bits arrives as a Long and fails the cast, as does a
                // Dart double such as 5.0.
                val limit = call.argument<Any>("limit") as? Int ?: 0
                service.getTopCategories(date, limit) { resp ->
                    when (resp) {
                        is EvroVioResponse.Success -> result.success(resp.response.toString())
                        is EvroVioResponse.Error -> result.error(
                            resp.error.getCode(errorCodeResolver),
                            resp.error.message, null
                        )
                    }
                }
            }
            ADD_WHITELIST_DOMAINS -> {
                // Each entry is a JSON-encoded WhitelistedDomain; entries that decode to null are skipped
                val domains = call.argument<Any>("domains") as? List<String> ?: emptyList()
                // A string that is not valid JSON makes fromJson throw, which leaves
                // resolveMethodCall before result is answered; this matches the declared
                // IOException. toSet then collapses entries that are equal under
                // WhitelistedDomain's equals.
                val domainList = domains.mapNotNull { connectionHostString ->
                    moshi.adapter(WhitelistedDomain::class.java).fromJson(connectionHostString)
                }.toSet()

                service.addWhitelistDomains(domainList) { resp ->
                    when (resp) {
                        is EvroVioResponse.Success -> result.success(true)
                        is EvroVioResponse.Error -> result.error(
                            resp.error.getCode(errorCodeResolver),
                            resp.error.message, null
                        )
                    }
                }
            }
            GET_WHITELIST_DOMAINS -> {
                service.getWhitelistDomains { resp ->
                    when (resp) {
                        is EvroVioResponse.Success -> {
                            // The List<WhitelistedDomain> type is built at runtime because generic
                            // arguments are erased, so that Moshi can encode the whole list as a
                            // single JSON array string.
                            val domainsListType = Types.newParameterizedType(
                                MutableList::class.java, WhitelistedDomain::class.java
                            )
                            val adapter = moshi.adapter<List<WhitelistedDomain>>(domainsListType)

                            // Each returned entry is rebuilt as a WhitelistedDomain from its
                            // domain and timeout before encoding, so the JSON has the same shape
                            // that the add branch decodes.
                            result.success(adapter.toJson(resp.response.map { domain ->
                                WhitelistedDomain(
                                    domain.domain,
                                    domain.timeout
                                )
                            }))
                        }
                        is EvroVioResponse.Error -> result.error(
                            resp.error.getCode(errorCodeResolver),
                            resp.error.message, null
                        )
                    }
                }
            }
            REMOVE_WHITELIST_DOMAINS -> {
                // Unlike the add branch, these entries are used as plain strings with no JSON
                // decoding; toSet drops repeats, so ["a.com", "a.com"] is removed once.
                val domains = call.argument<Any>("domains") as? List<String> ?: emptyList()

                service.removeWhitelistDomains(domains.toSet()) { resp ->
                    when (resp) {
                        is EvroVioResponse.Success -> result.success(true)
                        is EvroVioResponse.Error -> result.error(
                            resp.error.getCode(errorCodeResolver),
                            resp.error.message, null
                        )
                    }
                }
            }
            SETUP_ANDROID_WEB_PROTECTION_FEATURE_SETTINGS -> {
                // The settings map is saved as a JSON object string; a missing or non-map argument
                // skips saving.
                val settings = call.argument<Any>("settings") as? Map<*, *>
                settings?.let {
                    val json = JSONObject(settings).toString()
                    settingsService.saveFentaRelFeatureSettings(json, false)
                }
                // Answered synchronously and always true, even when nothing was saved.
                result.success(true)
            }
            REQUEST_VPN_PERMISSION -> {
                // Requesting VPN permission needs a host Activity; without one the call is
                // answered at once with success(false) rather than an error.
                activity?.let {
                    service.requestVpnPermission(activity) { resp ->
                        when (resp) {
                            is EvroVioResponse.Success -> {
                                result.success(true)
                                // The log tag joins the plugin class name and the method value, so
                                // entries for this call can be told apart.
                                Logger.debug("${PluginTag.className} $methodEnum", "$methodEnum successful")
                            }
                            is EvroVioResponse.Error -> {
                                // The error is sent to Dart before it is logged, with the same
                                // message.
                                result.error(
                                    resp.error.getCode(errorCodeResolver),
                                    resp.error.message, null
                                )
                                Logger.error("${PluginTag.className} $methodEnum", resp.error.message)
                            }
                        }
                    }
                } ?: run {
                    result.success(false)
                }
            }
            CHECK_PROFILE_INSTALLED -> {
                // Passes the service's installed-profile answer to Dart unchanged on success.
                service.isProfileInstalled { resp ->
                    when (resp) {
                        is EvroVioResponse.Success -> result.success(resp.response)
                        is EvroVioResponse.Error -> result.error(
                            resp.error.getCode(errorCodeResolver),
                            resp.error.message,
                            null
                        )
                    }
                }
            }
            else -> return false
        }

        // Reached by every listed branch, whether its reply has been sent yet or is still waiting
        // on a service callback.
        return true
    }
}
