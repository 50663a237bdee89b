/*
 * Declares the logged-in flag and the login, token login and logout calls, each delivering its
 * result through a callback.
 */
package com.lantavia.evrovio.sdk.cloudcomm

import com.lantavia.evrovio.sdk.core.EvroVioResponse
import org.json.JSONException

interface CloudAuthInterface {
    /**
     * This flag will return true if the user is currently logged in.
     */
    val isLoggedIn: Boolean
    /**
     * The three optional PKCE and redirect parameters default to null here, and overriding
     * implementations keep these defaults because Kotlin overrides cannot redeclare them.
     */
    @Throws(JSONException::class)
    fun login(
        code: String, providerId: String, pkceVerifier: String? = null, bdCodeChallenge: String? = null,
        partnerRedirectUrl: String? = null, loginResponse: (EvroVioResponse<*, *>) -> Unit
    )
    fun tokenLogin(token: String, loginType: LoginType, loginResponse: (EvroVioResponse<*, *>) -> Unit)
    fun logout(force: Boolean, logoutResponse: (EvroVioResponse<*, *>) -> Unit)
}
