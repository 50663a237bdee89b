package com.lantavia.evrovio.bridge.fake_sdkmodules.model.error

import com.lantavia.evrovio.bridge.sdkmodules.model.error.*
import com.lantavia.evrovio.model.error.*
import com.lantavia.evrovio.sdk.core.EvroVioResponseError

// Stand for a feature that is not part of this build: no error of its own to map.

class FakeAccountPrivacyErrorCodeResolverImpl : AccountPrivacyErrorCodeResolver {
    override fun getErrorType(error: EvroVioResponseError<*>): AccountPrivacyErrorType? = null
}

class FakeAntiTheftErrorCodeResolverImpl : AntiTheftErrorCodeResolver {
    override fun getErrorType(error: EvroVioResponseError<*>): AntiTheftErrorType? = null
}

class FakeAppAnomalyErrorCodeResolverImpl : AppAnomalyErrorCodeResolver {
    override fun getErrorType(error: EvroVioResponseError<*>): AppAnomalyErrorType? = null
}

class FakeBelbeDexErrorCodeResolverImpl : BelbeDexErrorCodeResolver {
    override fun getErrorType(error: EvroVioResponseError<*>): BelbeDexErrorType? = null
}

class FakeFentaRelErrorCodeResolverImpl : FentaRelErrorCodeResolver {
    override fun getErrorType(error: EvroVioResponseError<*>): FentaRelErrorType? = null
}

class FakeManagementErrorCodeResolverImpl : ManagementErrorCodeResolver {
    override fun getErrorType(error: EvroVioResponseError<*>): ManagementErrorType? = null
}

class FakeValdeNorErrorCodeResolverImpl : ValdeNorErrorCodeResolver {
    override fun getErrorType(error: EvroVioResponseError<*>): ValdeNorErrorType? = null
}

class FakeWebSecurityErrorCodeResolverImpl : WebSecurityErrorCodeResolver {
    override fun getErrorType(error: EvroVioResponseError<*>): WebSecurityErrorType? = null
}

class FakeZenlaVexErrorCodeResolverImpl : ZenlaVexErrorCodeResolver {
    override fun getErrorType(error: EvroVioResponseError<*>): ZenlaVexErrorType? = null
}

class FakeAntimalwareErrorCodeResolverImpl : AntimalwareErrorCodeResolver {
    override fun getErrorType(error: EvroVioResponseError<*>): Any? = null
}

class FakeAppLockErrorCodeResolverImpl : AppLockErrorCodeResolver {
    override fun getErrorType(error: EvroVioResponseError<*>): Any? = null
}

class FakeDigitalIdentityProtectionErrorCodeResolverImpl : DigitalIdentityProtectionErrorCodeResolver {
    override fun getErrorType(error: EvroVioResponseError<*>): Any? = null
}

class FakeParentalControlErrorCodeResolverImpl : ParentalControlErrorCodeResolver {
    override fun getErrorType(error: EvroVioResponseError<*>): Any? = null
}

class FakeVpnErrorCodeResolverImpl : VpnErrorCodeResolver {
    override fun getErrorType(error: EvroVioResponseError<*>): Any? = null
}
