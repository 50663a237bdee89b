/*
 * Signs users in and out of the cloud account and reports each outcome through a callback that
 * receives an EvroVioResponse. Partner sign-in first checks the SDK's context, build flavor,
 * partner id and app id, then picks one of four endpoint resources. It posts the authorization
 * code on an IO coroutine and, back on the main thread, hands the returned user token to
 * ConnectLoginManager. Token sign-in goes straight to ConnectLoginManager in native or auto mode.
 * Logout needs a connection and, when an NCC feature is listed, waits for the tunnel to stop
 * first, with failure codes from the login listener and logout passing through
 * getLoginErrorByCode.
 */
package com.lantavia.evrovio.sdk.cloudcomm

import buildinfo.BuildInfo
import com.chilisecurity.security.R
import com.bd.android.connect.login.ConnectAccountUtils
import com.bd.android.connect.login.ConnectLoginManager
import com.bd.android.shared.BDUtils
import com.bd.android.shared.velroro.BdCloudComm
import com.lantavia.evrovio.sdk.core.EvroVioError
import com.lantavia.evrovio.sdk.core.EvroVioProvider
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.evrovio.sdk.core.EvroVioResponseError
import com.lantavia.evrovio.sdk.core.FeaturesManager
import com.lantavia.evrovio.sdk.core.ServerError
import com.lantavia.evrovio.sdk.core.TunnelBridge
import app.events2.EventDispatcher
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * As an object it keeps no per-call state; each request carries its own callback, so concurrent
 * calls do not share results.
 */
object LoginApi : CloudAuthInterface {

    // The four sign-in endpoints are settings (string resources), pointed at the cloud host.
    private val BD_PROD_LOGIN_URL = R.string.evrovio_auth_url
    private const val JKEY_CODE: String = "code"
    private const val JKEY_PARTNER_ID: String = "partner_id"
    private const val JKEY_PROVIDER_ID: String = "provider_id"
    private const val JKEY_APP_REDIRECT_URL: String = "app_redirect_url"
    private const val JKEY_PARTNER_CODE_VERIFIER: String = "partner_code_verifier"
    private const val JKEY_BD_CODE_CHALLENGE: String = "bd_code_challenge"
    private const val JKEY_PARTNER_REDIRECT_URL: String = "partner_redirect_url"

    private const val JKEY_USER_TOKEN: String = "user_token"
    /**
     * Only this exact partner id selects the BD endpoints; any other id uses the partner ones.
     */
    private const val BD_PARTNER_ID: String = "com.lantavia"

    private val PARTNER_PROD_LOGIN_URL = R.string.evrovio_auth_url_partner

    private val BD_BETA_LOGIN_URL = R.string.evrovio_auth_url_beta
    private val PARTNER_BETA_LOGIN_URL = R.string.evrovio_auth_url_partner_beta
    /**
     * Matched as a substring, so any flavor name containing it, such as "prodbeta", selects the
     * beta endpoints.
     */
    private const val BETA: String = "beta"

    override fun login(
        code: String,
        providerId: String,
        pkceVerifier: String?,
        bdCodeChallenge: String?,
        partnerRedirectUrl: String?,
        loginResponse: (EvroVioResponse<*, *>) -> Unit
    ) {
        // The public entry point only forwards; all validation happens in partnerLogin.
        partnerLogin(code, providerId, pkceVerifier, bdCodeChallenge, partnerRedirectUrl, loginResponse)
    }

    private fun partnerLogin(
        code: String,
        providerId: String,
        pkceCodeVerifier: String?,
        bdCodeChallenge: String?,
        partnerRedirectUrl: String?,
        loginResponse: (EvroVioResponse<*, *>) -> Unit
    ) {
        // Each missing prerequisite below ends the call with an InvalidConfiguration error
        // delivered synchronously on the calling thread, before any network work starts; a missing
        // flavor string is also reported as a Context error.
        val context = EvroVioProvider.context
        if (context == null) {
            loginResponse(EvroVioResponse.Error(EvroVioResponseError.InvalidConfiguration.Context))
            return
        }

        val flavorString = context.resources?.getString(BuildInfo.buildFlavorRes)
        if (flavorString == null) {
            loginResponse(EvroVioResponse.Error(EvroVioResponseError.InvalidConfiguration.Context))
            return
        }
        val beta = flavorString.contains(BETA)

        val partnerId = EvroVioProvider.partnerId
        if (partnerId == null) {
            loginResponse(EvroVioResponse.Error(EvroVioResponseError.InvalidConfiguration.PartnerId))
            return
        }

        // For example, partner id "com.lantavia" with a beta flavor resolves BD_BETA_LOGIN_URL,
        // while any other partner id with a non-beta flavor resolves PARTNER_PROD_LOGIN_URL.
        val loginUrl = context.getString(if (partnerId == BD_PARTNER_ID) {
            if (beta) {
                BD_BETA_LOGIN_URL
            } else {
                BD_PROD_LOGIN_URL
            }
        } else {
            if (beta) {
                PARTNER_BETA_LOGIN_URL
            } else {
                PARTNER_PROD_LOGIN_URL
            }
        })

        val appId = EvroVioProvider.appId
        if (appId == null) {
            loginResponse(EvroVioResponse.Error(EvroVioResponseError.InvalidConfiguration.AppId))
            return
        }

        // The same redirect is sent in the request body and later passed to performTokenLogin, so
        // both steps use one value derived from the app id.
        val nativeRedirectUrl = "native://${appId}"

        val bdCloudComm = BdCloudComm()
        bdCloudComm.setServerName(loginUrl)

        // Build auth request data
        val jsonObject = JSONObject()
        with(jsonObject) {
            put(JKEY_CODE, code)
            put(JKEY_PARTNER_ID, partnerId)
            put(JKEY_PROVIDER_ID, providerId)
            put(JKEY_APP_REDIRECT_URL, nativeRedirectUrl)
            // Optional PKCE and redirect fields are left out of the body when null rather than
            // sent as null values.
            pkceCodeVerifier?.let { put(JKEY_PARTNER_CODE_VERIFIER, it) }
            bdCodeChallenge?.let { put(JKEY_BD_CODE_CHALLENGE, it) }
            partnerRedirectUrl?.let { put(JKEY_PARTNER_REDIRECT_URL, it) }
        }

        // Request auth token
        CoroutineScope(Dispatchers.IO).launch {
            // The scope is created here and not kept, so nothing in this class can cancel the
            // request; the empty path posts to the server name set above.
            val response = bdCloudComm.request("", jsonObject)
            // Results reach the callback on the main thread, and the checks run in order: HTTP
            // status, then a JSON-RPC error, then the token.
            withContext(Dispatchers.Main) {
                if (response.httpResponseCode != 200) {
                    // A non-200 HTTP status is reported to the caller by its status code.
                    loginResponse(EvroVioResponse.Error(getLoginErrorByCode(response.httpResponseCode)))
                    return@withContext
                }

                val error = response.errorResponse
                if (error != null) {
                    // A JSON-RPC error is mapped by its own error code, because the HTTP status
                    // was already 200.
                    loginResponse(EvroVioResponse.Error(getLoginErrorByCode(response.errorCodeFromJsonRPC)))
                    return@withContext
                }

                // optString gives an empty string for a missing key and the safe call gives null
                // without a result, so both end in an unknown server error. A present token goes
                // to native token login with the partner flag set, which enables push setup on
                // success.
                val userToken = response.jsonRpcResponse?.optString(JKEY_USER_TOKEN)
                if (userToken.isNullOrEmpty()) {
                    loginResponse(EvroVioResponse.Error(EvroVioResponseError.Server(ServerError.getUnknownError())))
                    return@withContext
                }

                // makes native login with auth Token
                ConnectLoginManager.requireInstance().performTokenLogin(
                    userToken,
                    nativeRedirectUrl,
                    pkceCodeVerifier,
                    EvroVioProvider.config?.partnerConfiguration?.loginType,
                    getLoginListener(loginResponse, true)
                )
            }
        }
    }

    fun autoLogin(token: String, loginResponse: (EvroVioResponse<*, *>) -> Unit) {
        ConnectLoginManager.requireInstance().performAutoLogin(
            token,
            getLoginListener(loginResponse)
        )
    }

    /**
     * Unlike autoLogin, this passes the configured partner login type to ConnectLoginManager.
     */
    fun nativeLogin(token: String, loginResponse: (EvroVioResponse<*, *>) -> Unit) {
        ConnectLoginManager.requireInstance().loginWithTempToken(
            token,
            EvroVioProvider.config?.partnerConfiguration?.loginType,
            getLoginListener(loginResponse)
        )
    }

    /**
     * Only HTTP 200 counts as success; any other code is mapped by getLoginErrorByCode. On
     * success, partner logins set up push first, then the caller is told, and only afterwards does
     * EventDispatcher register.
     */
    internal fun getLoginListener(
        loginResponse: (EvroVioResponse<*, *>) -> Unit,
        isPartner: Boolean = false // isPartner is false for auto login
    ) = object : ConnectLoginManager.LoginListener {
        override fun onConnectLoginResponse(loginResponseCode: Int) {
            if (loginResponseCode == HttpsURLConnection.HTTP_OK) {
                if (isPartner) {
                    setupPushIfNeeded()
                }
                loginResponse(EvroVioResponse.Success(loginResponseCode))
                EventDispatcher.register()
            } else {
                loginResponse(EvroVioResponse.Error(getLoginErrorByCode(loginResponseCode)))
            }
        }
    }

    /**
     * Mirrors the login listener: EventDispatcher is unregistered only after a successful logout
     * has been reported to the caller.
     */
    private fun triggerLogout(force: Boolean, logoutResponse: (EvroVioResponse<*, *>) -> Unit) {
        ConnectLoginManager.requireInstance().performLogout(
            force,
            object : ConnectLoginManager.LogoutListener {
                override fun onConnectLogoutResponse(logoutResponseCode: Int) {
                    if (logoutResponseCode == HttpsURLConnection.HTTP_OK) {
                        logoutResponse(EvroVioResponse.Success(logoutResponseCode))
                        EventDispatcher.unregister()
                    } else {
                        logoutResponse(EvroVioResponse.Error(getLoginErrorByCode(logoutResponseCode)))
                    }
                }
            }
        )
    }

    override fun logout(force: Boolean, logoutResponse: (EvroVioResponse<*, *>) -> Unit) {
        // The network check is skipped when no context is available, so logout then proceeds
        // without it.
        EvroVioProvider.context?.let {
            if (!BDUtils.isNetworkConnected(it)) {
                logoutResponse(EvroVioResponse.Error(EvroVioResponseError.Server(ServerError.NoInternet)))
                return
            }
        }
        // stop connectivity if necessary and then trigger logout
        if ((FeaturesManager.getFeatures().contains("ncc_full")) || (FeaturesManager.getFeatures()
                .contains("ncc_lite"))
        ) {
            // When either ncc_full or ncc_lite is listed, logout starts from the stopNCC callback,
            // so it runs only after the tunnel stop finishes.
            TunnelBridge.stopNCC { triggerLogout(force, logoutResponse) }
        } else {
            triggerLogout(force, logoutResponse)
        }
    }

    /**
     * Code -4002 is reported as WrongCredentials; any other code becomes an Http error if
     * isHttpErrorCode accepts it, otherwise a server error looked up by getServerError.
     */
    fun getLoginErrorByCode(errorCode: Int): EvroVioResponseError<EvroVioError> {
        return if (errorCode == -4002) {
            EvroVioResponseError.Server(ServerError.WrongCredentials)
        } else {
            if (EvroVioError.isHttpErrorCode(errorCode)) {
                EvroVioResponseError.Http(errorCode)
            } else {
                EvroVioResponseError.Server(EvroVioError.getServerError(errorCode))
            }
        }
    }

    /**
     * Read from ConnectAccountUtils on each access; nothing is cached here.
     */
    override val isLoggedIn: Boolean get() = ConnectAccountUtils.isLoggedIn()

    // partner settings
    internal fun setupPushIfNeeded() {
        // Push is set up only when both the config and its webhookUrl are present, and the empty
        // callback discards the setup result.
        EvroVioProvider.config?.apply {
            webhookUrl?.let {
                PushApi.setupPush(it) {}
            }
        }
    }

    override fun tokenLogin(
        token: String,
        loginType: LoginType,
        loginResponse: (EvroVioResponse<*, *>) -> Unit
    ) {
        // The when covers both LoginType values without an else, so adding a constant requires a
        // new branch here.
        when (loginType) {
            LoginType.NATIVE -> nativeLogin(token, loginResponse)
            LoginType.AUTOLOGIN -> autoLogin(token, loginResponse)
        }
    }

}
