/*
 * Wraps CloudSdk login and logout calls so callers pass a plain callback that receives the SDK's
 * EvroVioResponse unchanged. Each login method forwards its arguments, and isLoggedIn reads the
 * SDK's flag directly.
 */
package app.auth.login

import app.sdk.CloudSdk
import com.lantavia.evrovio.sdk.cloudcomm.LoginType
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import org.json.JSONException

object LoginHelper {

  /**
   * Declares JSONException for Java callers, although the body only calls CloudSdk.login.
   */
  @Throws(JSONException::class)
  fun loginWithProvider(
    code: String,
    providerId: String,
    onResult: (EvroVioResponse<*, *>) -> Unit,
  ) {
    CloudSdk.login(code, providerId) { onResult(it) }
  }

  fun loginWithToken(
    token: String,
    onResult: (EvroVioResponse<*, *>) -> Unit,
  ) {
    CloudSdk.tokenLogin(token, LoginType.AUTOLOGIN) { onResult(it) }
  }

  fun logout(onResult: (EvroVioResponse<*, *>) -> Unit) {
    CloudSdk.logout(true) { onResult(it) }
  }

  fun isLoggedIn(): Boolean = CloudSdk.isLoggedIn

  /**
   * Same as [loginWithToken], but logs in with [LoginType.NATIVE].
   */
  fun loginWithNativeToken(
    token: String,
    onResult: (EvroVioResponse<*, *>) -> Unit,
  ) {
    CloudSdk.tokenLogin(token, LoginType.NATIVE) { onResult(it) }
  }
}
