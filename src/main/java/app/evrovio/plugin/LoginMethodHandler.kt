/*
 * Handles login-related channel calls named by LoginMethods by passing them to LoginHelper and
 * replying from its callbacks. After a successful login or auto login, the user token from
 * EvroVioManager is cached under "user_token" in EncryptedPreferences. Logout removes that entry
 * and then clears session state in KeepAliveService and SettingsStore. Unsupported names return
 * false so the call is left unanswered here.
 */
package app.evrovio.plugin

import app.auth.login.EvroVioManager
import app.auth.login.LoginHelper
import app.evrovio.EncryptedPreferences
import app.evrovio.Logger
import app.evrovio.PluginTag
import app.keepalive.KeepAliveService
import app.offline.events.SettingsStore
import com.lantavia.evrovio.model.error.mapper.getCode
import com.lantavia.evrovio.model.method.commands.LoginMethods
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONException

/**
 * Keeps no state of its own; the token cache and session data it changes live in the injected
 * services.
 */
class LoginMethodHandler(
    private val loginService: LoginHelper,
    private val commonService: EvroVioManager,
    private val encryptedSharedPreferencesHelper: EncryptedPreferences,
    private val keepAliveService: KeepAliveService,
    private val settingsStoreManager: SettingsStore
) :
    MethodCallResolver {
    @Throws(JSONException::class)
    override fun resolveMethodCall(call: MethodCall, result: MethodChannel.Result): Boolean {
        val method = LoginMethods.fromString(call.method)
        if (method == LoginMethods.NOT_SUPPORTED) {
            return false
        }
        when (method) {
            LoginMethods.LOGIN -> {
                // A missing or non-string token is sent to the login call as "".
                loginService.loginWithNativeToken(call.argument<Any>("token") as? String ?: "") { response ->
                    if (response is EvroVioResponse.Success) {
                        result.success(true)
                        Logger.warn("${PluginTag.className} login", "Login successful")
                        // The token is cached only after the reply is sent, so a caching failure
                        // cannot change what Flutter receives.
                        updateCachedUserData(false)
                    } else if (response is EvroVioResponse.Error) {
                        // The error code comes from the SDK error mapper via getCode(null), and
                        // the message is passed through unchanged.
                        result.error(response.error.getCode(null), response.error.message, null)
                        Logger.info("${PluginTag.className} nativeLogin", response.error.message)
                    }
                }
            }
            LoginMethods.AUTO_LOGIN -> {
                loginService.loginWithToken(call.argument<Any>("token") as? String ?: "") { response ->
                    if (response is EvroVioResponse.Success) {
                        result.success(true)
                        Logger.warn("${PluginTag.className} autoLogin", "Login successful")
                        updateCachedUserData(false)
                    } else if (response is EvroVioResponse.Error) {
                        result.error(response.error.getCode(null), response.error.message, null)
                        Logger.info("${PluginTag.className} autoLogin", response.error.message)
                    }
                }
            }
            LoginMethods.LOGOUT -> {
                loginService.logout { response ->
                    if (response is EvroVioResponse.Success) {
                        result.success(true)
                        Logger.warn("${PluginTag.className} logout", "Logout successful")
                        // The cached token is removed before the session is cleared, on the
                        // success path.
                        updateCachedUserData(true)
                        clearSession()
                    } else if (response is EvroVioResponse.Error) {
                        result.error(response.error.getCode(null), response.error.message, null)
                        // On a failed logout the session is still cleared, but "user_token" stays
                        // in EncryptedPreferences.
                        clearSession()
                        Logger.info("${PluginTag.className} logout", response.error.message)
                    }
                }
            }
            LoginMethods.IS_LOGGED_IN -> {
                // Answered synchronously with the current login state.
                result.success(loginService.isLoggedIn())
            }
            LoginMethods.PARTNER_LOGIN -> {
                val code = call.argument<Any>("code") as? String ?: ""
                val providerId = call.argument<Any>("providerId") as? String ?: ""
                // Any response that is not Success, including an Error, produces the same generic
                // "-1" reply, and the SDK error details are dropped.
                loginService.loginWithProvider(code, providerId) { authState ->
                    if (authState is EvroVioResponse.Success) {
                        result.success(authState.response)
                        Logger.warn("${PluginTag.className} partner login", "Partner Login successful")
                    } else {
                        result.error("-1", "Partner Login Failed", null)
                        Logger.info("${PluginTag.className} partner login", "Partner Login Failed")
                    }
                }
            }
            else -> {
                return false
            }
        }
        return true
    }

    /**
     * Exceptions from EncryptedPreferences or getUserToken are logged and swallowed, so the caller
     * carries on either way.
     */
    private fun updateCachedUserData(forLogout: Boolean) {
        try {
            if (forLogout) {
                encryptedSharedPreferencesHelper.remove("user_token")
            } else {
                encryptedSharedPreferencesHelper.putString("user_token", commonService.getUserToken())
            }
        } catch (ex: Exception) {
            Logger.error(PluginTag.className, "Failure attemptUpdateCachedUserData for logout = $forLogout", ex)
        }
    }

    /**
     * Stops the keep-alive work and clears the two stored subscription-change values, the last app
     * id and the last status.
     */
    private fun clearSession() {
        keepAliveService.onLogout()
        settingsStoreManager.clearLastSubscriptionChangeEventAppId()
        settingsStoreManager.clearLastSubscriptionChangeEventStatus()
    }
}
