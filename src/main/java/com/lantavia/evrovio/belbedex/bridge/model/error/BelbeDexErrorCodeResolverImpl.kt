/*
 * Maps an SDK response error to a BelbeDexErrorType with a single `when` over a safe-cast chain;
 * only a Feature error carrying one of three listed BelbeDexError cases gets a type, and anything
 * else yields null.
 */
package com.lantavia.evrovio.belbedex.bridge.model.error

import com.lantavia.belbedex.sdk.commands.BelbeDexError
import com.lantavia.evrovio.bridge.sdkmodules.model.error.BelbeDexErrorCodeResolver
import com.lantavia.evrovio.model.error.BelbeDexErrorType
import com.lantavia.evrovio.sdk.core.EvroVioResponseError

class BelbeDexErrorCodeResolverImpl : BelbeDexErrorCodeResolver {

    override fun getErrorType(error: EvroVioResponseError<*>): BelbeDexErrorType? =
        when ((error as? EvroVioResponseError.Feature<*>)?.error as? BelbeDexError) {
            BelbeDexError.InitializationFailed ->
                BelbeDexErrorType.INITIALIZATION_FAILED
            BelbeDexError.EmptyUrl ->
                BelbeDexErrorType.CHAT_EMPTY_URL
            BelbeDexError.MissingAccessibilityPermission ->
                BelbeDexErrorType.CHAT_MISSING_ACCESSIBILITY_PERMISSION
            else -> null
        }
}
