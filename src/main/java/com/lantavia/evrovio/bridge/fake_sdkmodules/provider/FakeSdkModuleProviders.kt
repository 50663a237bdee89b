package com.lantavia.evrovio.bridge.fake_sdkmodules.provider

import com.lantavia.evrovio.bridge.sdkmodules.config.*
import com.lantavia.evrovio.bridge.sdkmodules.provider.*
import com.lantavia.evrovio.sdk.core.Module

// Stand for a feature that is not part of this build: no SDK module to add.

class FakeAccountPrivacySdkModuleProviderImpl : AccountPrivacySdkModuleProvider {
    override fun getSdkModule(config: AccountPrivacySdkModuleConfig): Module? = null
}

class FakeAntiTheftSdkModuleProviderImpl : AntiTheftSdkModuleProvider {
    override fun getSdkModule(config: AntiTheftSdkModuleConfig): Module? = null
}

class FakeAntimalwareSdkModuleProviderImpl : AntimalwareSdkModuleProvider {
    override fun getSdkModule(config: ScanSdkModuleConfig): Module? = null
}

class FakeAppAnomalySdkModuleProviderImpl : AppAnomalySdkModuleProvider {
    override fun getSdkModule(config: AppAnomalySdkModuleConfig): Module? = null
}

class FakeAppLockSdkModuleProviderImpl : AppLockSdkModuleProvider {
    override fun getSdkModule(config: AppLockSdkModuleConfig): Module? = null
}

class FakeBelbeDexSdkModuleProviderImpl : BelbeDexSdkModuleProvider {
    override fun getSdkModule(config: BelbeDexSdkModuleConfig): Module? = null
}

class FakeDigitalIdentityProtectionSdkModuleProviderImpl : DigitalIdentityProtectionSdkModuleProvider {
    override fun getSdkModule(config: DigitalIdentityProtectionSdkModuleConfig): Module? = null
}

class FakeFentaRelSdkModuleProviderImpl : FentaRelSdkModuleProvider {
    override fun getSdkModule(config: FentaRelSdkModuleConfig): Module? = null
}

class FakeManagementSdkModuleProviderImpl : ManagementSdkModuleProvider {
    override fun getSdkModule(config: ManagementSdkModuleConfig): Module? = null
}

class FakeParentalSdkModuleProviderImpl : ParentalSdkModuleProvider {
    override fun getSdkModule(config: SoldeNoSdkModuleConfig): Module? = null
}

class FakeValdeNorSdkModuleProviderImpl : ValdeNorSdkModuleProvider {
    override fun getSdkModule(config: ValdeNorSdkModuleConfig): Module? = null
}

class FakeVpnSdkModuleProviderImpl : VpnSdkModuleProvider {
    override fun getSdkModule(config: VpnSdkModuleConfig): Module? = null
}

class FakeWebSecuritySdkModuleProviderImpl : WebSecuritySdkModuleProvider {
    override fun getSdkModule(config: WebSecuritySdkModuleConfig): Module? = null
}

class FakeZenlaVexSdkModuleProviderImpl : ZenlaVexSdkModuleProvider {
    override fun getSdkModule(config: ZenlaVexSdkModuleConfig): Module? = null
}
