/*
 * Closed set of singleton error cases, built on the SDK's base error type, that every command
 * callback is typed with.
 */
package com.lantavia.webprotectiondns.sdk.commands

import com.lantavia.evrovio.sdk.core.EvroVioError

sealed class FentaRelError : EvroVioError() {
    object NoVpnPermission : FentaRelError()
    object AlreadyInstalled : FentaRelError()
    object AlreadyStarted : FentaRelError()
    object Unknown : FentaRelError()
}
