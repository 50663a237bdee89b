/*
 * Bridges Flutter method-channel calls for the account privacy feature to the native
 * AccountPrivacyApi service and to its settings store. resolveMethodCall turns the channel method
 * name into an AccountPrivacyMethods value. It then reads typed arguments from the MethodCall,
 * using fallback defaults, and calls the matching service method with a callback. On Success, the
 * callback replies on the MethodChannel.Result with true or with a JSON string built by Moshi. On
 * Error, it replies with a code from errorCodeResolver and the error message. Leak arguments pass
 * from a map through JSONObject and Moshi into a Leak before the service sees them, and the
 * Boolean return tells the caller whether this repository claimed the call.
 */
package com.lantavia.evrovio.accountprivacy.bridge.repository.commands

import accountprivacy.AccountPrivacyApi
import app.evrovio.Logger
import app.evrovio.PluginTag
import com.lantavia.accountprivacy.sdk.commands.Leak
import com.lantavia.accountprivacy.sdk.commands.ListResponse
import com.lantavia.evrovio.accountprivacy.internal.model.OPAccountPrivacyPeriodicCheck
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.AccountPrivacySettingsService
import com.lantavia.evrovio.bridge.sdkmodules.model.error.AccountPrivacyErrorCodeResolver
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.AccountPrivacyRepository
import com.lantavia.evrovio.model.error.mapper.getCode
import com.lantavia.evrovio.model.method.commands.AccountPrivacyMethods
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.squareup.moshi.Moshi
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject

/**
 * Keeps no state beyond the injected collaborators. moshi builds the JSON sent back to Dart and
 * parses the Leak that Dart sends, settingsService stores notification settings without going
 * through service, and errorCodeResolver turns service errors into channel error codes.
 */
class AccountPrivacyRepositoryImpl(
    private val service: AccountPrivacyApi,
    private val moshi: Moshi,
    private val settingsService: AccountPrivacySettingsService,
    internal val errorCodeResolver: AccountPrivacyErrorCodeResolver
) : AccountPrivacyRepository {

    /**
     * Returns false when the name is not one of these methods, so another handler can take the
     * call. Returns true once a branch has started, even though most replies come later from a
     * service callback, so the caller should not answer result itself in that case.
     */
    override fun resolveMethodCall(call: MethodCall, result: MethodChannel.Result): Boolean {
        val method = AccountPrivacyMethods.fromString(call.method)
        // Checked before the when, so an unknown name returns false without touching result.
        if (method == AccountPrivacyMethods.NOT_SUPPORTED) {
            return false
        }
        when (method) {
            AccountPrivacyMethods.GET_PERIODIC_CHECK -> {
                service.getPeriodicCheck {
                    when (it) {
                        is EvroVioResponse.Success -> {
                            // Only status and interval are copied from the service response into
                            // OPAccountPrivacyPeriodicCheck before serializing, so Dart receives a
                            // JSON string rather than a map and has to decode it.
                            val json = moshi.adapter(OPAccountPrivacyPeriodicCheck::class.java)
                                .toJson(
                                    OPAccountPrivacyPeriodicCheck(
                                        it.response.status,
                                        it.response.interval
                                    )
                                )
                            result.success(json)
                            Logger.warn(PluginTag.className + " getPeriodicCheck json: ", json.toString())
                        }
                        is EvroVioResponse.Error -> {
                            // getCode maps the service error to a code through errorCodeResolver,
                            // the message goes along and details stay null; every service error
                            // branch below replies in this same shape.
                            result.error(
                                it.error.getCode(errorCodeResolver),
                                it.error.message,
                                null
                            )
                            Logger.info(
                                PluginTag.className + " getPeriodicCheck error: ",
                                it.error.message
                            )
                        }
                    }
                }
            }
            AccountPrivacyMethods.ADD_ACCOUNT -> {
                // A missing or non-String email becomes "" and is still sent to the service. Any
                // rejection comes back as an EvroVioResponse.Error, not from this bridge.
                service.addAccount(call.argument<Any>("email") as? String ?: "") {
                    when (it) {
                        is EvroVioResponse.Success -> result.success(true)
                        is EvroVioResponse.Error -> {
                            result.error(
                                it.error.getCode(errorCodeResolver),
                                it.error.message,
                                null
                            )
                            Logger.info(PluginTag.className + " addAccount", it.error.message)
                        }
                    }
                }
            }
            AccountPrivacyMethods.CHECK_AP_ANDROID -> {
                // A missing or non-Boolean shouldCheckTimeLimit is passed to the service as false.
                service.checkAccounts(call.argument<Any>("shouldCheckTimeLimit") as? Boolean ?: false) {
                    when (it) {
                        is EvroVioResponse.Success -> result.success(true)
                        is EvroVioResponse.Error -> {
                            result.error(
                                it.error.getCode(errorCodeResolver),
                                it.error.message,
                                null
                            )
                            Logger.info(PluginTag.className + " checkAPAndroid", it.error.message)
                        }
                    }
                }
            }
            AccountPrivacyMethods.SET_PERIODIC_CHECK -> {
                // status falls back to false, but days has no fallback. If the value is missing,
                // or arrives as something other than Int (the Flutter codec sends large integers
                // as Long), the service gets null.
                service.setPeriodicCheck(
                    call.argument<Any>("status") as? Boolean ?: false,
                    call.argument<Any>("days") as? Int
                ) {
                    when (it) {
                        is EvroVioResponse.Success -> result.success(true)
                        is EvroVioResponse.Error -> {
                            result.error(
                                it.error.getCode(errorCodeResolver),
                                it.error.message,
                                null
                            )
                            Logger.info(PluginTag.className + " setPeriodicCheck", it.error.message)
                        }
                    }
                }
            }
            AccountPrivacyMethods.SOLVE_LEAK -> {
                // Parsing runs inside try, so any failure from building the JSONObject through
                // Moshi becomes a null leak instead of an exception escaping the channel handler.
                val leak = try {
                    val leakMap = call.argument<Any>("leak") as? Map<*, *>
                    // A missing or non-map argument becomes an empty JSON object, so the result
                    // then depends on how the Leak adapter treats {}. An exception or a null both
                    // end in the Invalid Leak branch, while a successful parse still reaches the
                    // service.
                    val leakJson = leakMap?.let { JSONObject(it) } ?: JSONObject()
                    Logger.warn(PluginTag.className + " solveLeak leakJson", leakJson.toString())
                    // The map goes through JSON text so that Moshi's Leak adapter, not
                    // hand-written code, decides which fields and types are accepted.
                    moshi.adapter(Leak::class.java).fromJson(leakJson.toString())
                } catch (e: Exception) {
                    Logger.error(PluginTag.className + " solveLeak ", "leak parse error", e)
                    null
                }
                if (leak != null) {
                    Logger.warn(
                        PluginTag.className + " solveLeak parsed leak object",
                        with(AccountPrivacyApi) { leak.describeLeak() }
                    )
                    service.solveLeak(leak) {
                        when (it) {
                            is EvroVioResponse.Success -> result.success(true)
                            is EvroVioResponse.Error -> {
                                result.error(
                                    it.error.getCode(errorCodeResolver),
                                    it.error.message, null
                                )
                                Logger.info(
                                    PluginTag.className + " solveLeak",
                                    it.error.message
                                )
                            }
                        }
                    }
                } else {
                    // The code "-1" is set here directly instead of through errorCodeResolver;
                    // Dart receives it when the leak cannot be parsed, and the service is not
                    // called.
                    result.error("-1", "solveLeak Invalid Leak", null)
                    Logger.info(PluginTag.className + " solveLeak", "solveLeak Invalid Leak")
                }
            }
            AccountPrivacyMethods.UNSOLVE_LEAK -> {
                // Same parse steps as solveLeak, so both branches need the same change if the
                // shape of the leak argument changes.
                val leak = try {
                    val leakMap = call.argument<Any>("leak") as? Map<*, *>
                    val leakJson = leakMap?.let { JSONObject(it) } ?: JSONObject()
                    Logger.warn(PluginTag.className + " unsolve leakJson", leakJson.toString())
                    moshi.adapter(Leak::class.java).fromJson(leakJson.toString())
                } catch (e: Exception) {
                    Logger.error(PluginTag.className + " unsolve ", "leak parse error", e)
                    null
                }
                if (leak != null) {
                    Logger.warn(
                        PluginTag.className + " unsolve parsed leak object",
                        with(AccountPrivacyApi) { leak.describeLeak() }
                    )
                    service.unsolveLeak(leak) {
                        when (it) {
                            is EvroVioResponse.Success -> result.success(true)
                            is EvroVioResponse.Error -> {
                                result.error(
                                    it.error.getCode(errorCodeResolver),
                                    it.error.message, null
                                )
                                Logger.info(
                                    PluginTag.className + " unsolve",
                                    it.error.message
                                )
                            }
                        }
                    }
                } else {
                    result.error("-1", "unsolve Invalid Leak", null)
                    Logger.info(PluginTag.className + " unsolve", "solveLeak Invalid Leak")
                }
            }
            AccountPrivacyMethods.LIST_AP_ANDROID -> {
                service.listAccounts {
                    when (it) {
                        is EvroVioResponse.Success -> {
                            // The whole ListResponse is serialized as it is, unlike
                            // getPeriodicCheck, which copies fields into its own model first.
                            val listJson = moshi.adapter(ListResponse::class.java)
                                .toJson(it.response)
                            result.success(listJson)
                            Logger.warn(
                                PluginTag.className + " listAPAndroid listJson",
                                listJson.toString()
                            )
                        }
                        is EvroVioResponse.Error -> {
                            result.error(
                                it.error.getCode(errorCodeResolver),
                                it.error.message,
                                null
                            )
                            Logger.info(PluginTag.className + " listAPAndroid", it.error.message)
                        }
                    }
                }
            }
            AccountPrivacyMethods.REMOVE_ACCOUNT -> {
                // Same empty-string fallback for email as addAccount; the service decides what an
                // empty email means.
                service.removeAccount(call.argument<Any>("email") as? String ?: "") {
                    when (it) {
                        is EvroVioResponse.Success -> result.success(true)
                        is EvroVioResponse.Error -> {
                            result.error(
                                it.error.getCode(errorCodeResolver),
                                it.error.message,
                                null
                            )
                            Logger.info(PluginTag.className + " removeAccount", it.error.message)
                        }
                    }
                }
            }
            AccountPrivacyMethods.RESEND_VALIDATION -> {
                service.resendValidation(call.argument<Any>("email") as? String ?: "") {
                    when (it) {
                        is EvroVioResponse.Success -> result.success(true)
                        is EvroVioResponse.Error -> {
                            result.error(
                                it.error.getCode(errorCodeResolver),
                                it.error.message,
                                null
                            )
                            Logger.info(PluginTag.className + " resendValidation", it.error.message)
                        }
                    }
                }
            }
            AccountPrivacyMethods.VALIDATE_ACCOUNT -> {
                // email and code each fall back to an empty string on their own, so a call that
                // carries only one of them still reaches the service.
                service.validateAccount(
                    call.argument<Any>("email") as? String ?: "",
                    call.argument<Any>("code") as? String ?: ""
                ) {
                    when (it) {
                        is EvroVioResponse.Success -> result.success(true)
                        is EvroVioResponse.Error -> {
                            result.error(
                                it.error.getCode(errorCodeResolver),
                                it.error.message,
                                null
                            )
                            Logger.info(PluginTag.className + " validateAccount", it.error.message)
                        }
                    }
                }
            }
            AccountPrivacyMethods.SETUP_SCAN_COMPLETED_NOTIFICATION_SETTINGS -> {
                // Settings are saved directly through settingsService with no service callback, so
                // result is answered before this branch returns.
                val settingsMap = call.argument<Any>("settings") as? Map<*, *>
                val settings = settingsMap?.let {
                    JSONObject(it).toString()
                }
                // When settings is missing or not a map, nothing is saved, yet the call still
                // replies true, so Dart cannot tell a skipped save from a stored one.
                settings?.let {
                    settingsService.saveAccountPrivacyScanCompletedNotificationSettings(it, false)
                }
                result.success(true)
            }
            else -> {
                // Reached for any AccountPrivacyMethods value other than NOT_SUPPORTED that has no
                // branch above; it returns false without answering result.
                return false
            }
        }
        // Reached after any handled branch; in the callback branches the reply on result may still
        // be pending.
        return true
    }
}
