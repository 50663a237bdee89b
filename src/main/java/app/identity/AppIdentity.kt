/*
 * Exposes identity values that are recomputed on every read; loginId is null whenever appId is
 * null.
 */
package app.identity

import app.dispatch2.DispatchSettings
import com.bd.android.connect.login.PdiUtils
import com.lantavia.evrovio.sdk.core.EvroVioProvider

val appId: String?
  get() = EvroVioProvider.appId

val loginId: String?
  get() = appId?.let { PdiUtils.getPdi(it).toString() }

val deviceId: String?
  get() = DispatchSettings.serverUrl
