package com.lantavia.evrovio.bridge.sdkmodules.provider

import com.lantavia.evrovio.bridge.sdkmodules.config.*
import com.lantavia.evrovio.sdk.core.Module

// Each provider builds its feature's SDK module from the config, or gives null when the feature
// is not part of this build.

interface AccountPrivacySdkModuleProvider {
    fun getSdkModule(config: AccountPrivacySdkModuleConfig): Module?
}

interface AntiTheftSdkModuleProvider {
    fun getSdkModule(config: AntiTheftSdkModuleConfig): Module?
}

interface AntimalwareSdkModuleProvider {
    fun getSdkModule(config: ScanSdkModuleConfig): Module?
}

interface AppAnomalySdkModuleProvider {
    fun getSdkModule(config: AppAnomalySdkModuleConfig): Module?
}

interface AppLockSdkModuleProvider {
    fun getSdkModule(config: AppLockSdkModuleConfig): Module?
}

interface BelbeDexSdkModuleProvider {
    fun getSdkModule(config: BelbeDexSdkModuleConfig): Module?
}

interface DigitalIdentityProtectionSdkModuleProvider {
    fun getSdkModule(config: DigitalIdentityProtectionSdkModuleConfig): Module?
}

interface FentaRelSdkModuleProvider {
    fun getSdkModule(config: FentaRelSdkModuleConfig): Module?
}

interface ManagementSdkModuleProvider {
    fun getSdkModule(config: ManagementSdkModuleConfig): Module?
}

interface ParentalSdkModuleProvider {
    fun getSdkModule(config: SoldeNoSdkModuleConfig): Module?
}

interface ValdeNorSdkModuleProvider {
    fun getSdkModule(config: ValdeNorSdkModuleConfig): Module?
}

interface VpnSdkModuleProvider {
    fun getSdkModule(config: VpnSdkModuleConfig): Module?
}

interface WebSecuritySdkModuleProvider {
    fun getSdkModule(config: WebSecuritySdkModuleConfig): Module?
}

interface ZenlaVexSdkModuleProvider {
    fun getSdkModule(config: ZenlaVexSdkModuleConfig): Module?
}
