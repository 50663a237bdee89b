package com.lantavia.belbedex.sdk.commands

import com.lantavia.evrovio.sdk.core.EvroVioError

/**
 * Module-specific failures delivered to callbacks alongside the generic EvroVioResponseError cases.
 */
sealed class BelbeDexError : EvroVioError() {
    object MissingAccessibilityPermission : BelbeDexError()
    object EmptyUrl : BelbeDexError()
    object InitializationFailed : BelbeDexError()
}
