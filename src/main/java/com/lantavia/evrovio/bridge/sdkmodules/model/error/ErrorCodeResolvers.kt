package com.lantavia.evrovio.bridge.sdkmodules.model.error

import com.lantavia.evrovio.model.error.*
import com.lantavia.evrovio.sdk.core.EvroVioResponseError

/**
 * Maps a feature's SDK error to the error type sent to the app; null when the error is not one
 * this resolver knows.
 */
interface ErrorCodeResolver {
    fun getErrorType(error: EvroVioResponseError<*>): Any?
}

interface AccountPrivacyErrorCodeResolver : ErrorCodeResolver {
    override fun getErrorType(error: EvroVioResponseError<*>): AccountPrivacyErrorType?
}

interface AntiTheftErrorCodeResolver : ErrorCodeResolver {
    override fun getErrorType(error: EvroVioResponseError<*>): AntiTheftErrorType?
}

interface AppAnomalyErrorCodeResolver : ErrorCodeResolver {
    override fun getErrorType(error: EvroVioResponseError<*>): AppAnomalyErrorType?
}

interface BelbeDexErrorCodeResolver : ErrorCodeResolver {
    override fun getErrorType(error: EvroVioResponseError<*>): BelbeDexErrorType?
}

interface FentaRelErrorCodeResolver : ErrorCodeResolver {
    override fun getErrorType(error: EvroVioResponseError<*>): FentaRelErrorType?
}

interface ManagementErrorCodeResolver : ErrorCodeResolver {
    override fun getErrorType(error: EvroVioResponseError<*>): ManagementErrorType?
}

interface ValdeNorErrorCodeResolver : ErrorCodeResolver {
    override fun getErrorType(error: EvroVioResponseError<*>): ValdeNorErrorType?
}

interface WebSecurityErrorCodeResolver : ErrorCodeResolver {
    override fun getErrorType(error: EvroVioResponseError<*>): WebSecurityErrorType?
}

interface ZenlaVexErrorCodeResolver : ErrorCodeResolver {
    override fun getErrorType(error: EvroVioResponseError<*>): ZenlaVexErrorType?
}

interface AntimalwareErrorCodeResolver : ErrorCodeResolver

interface AppLockErrorCodeResolver : ErrorCodeResolver

interface DigitalIdentityProtectionErrorCodeResolver : ErrorCodeResolver

interface ParentalControlErrorCodeResolver : ErrorCodeResolver

interface VpnErrorCodeResolver : ErrorCodeResolver
