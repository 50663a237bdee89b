/*
 * Module-specific error type that declares InitializationFailed as one of its cases.
 */
package com.lantavia.zenlavex.sdk.commands

import com.lantavia.evrovio.sdk.core.EvroVioError

sealed class ZenlaVexError : EvroVioError() {
    object InitializationFailed : ZenlaVexError()
}
