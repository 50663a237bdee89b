/*
 * Declares top-level Koin modules in three groups: internal modules, fake SDK bridge modules, and
 * per-feature lists of SDK-internal modules. The internal modules and the fentaRel bridge hand
 * their declaration scope to a helper that fills them. The account privacy bridge instead
 * registers its fake implementations inline. Each SdkInternalAndOverwrite property is a getter
 * rather than a stored value, so every read calls getFeatureSdkModuleInternalKoinModules again
 * with that feature's SrcDirDependencyType key.
 */
package com.lantavia.evrovio.di

import com.lantavia.evrovio.bridge.fake_sdkmodules.datasource.services.feature_settings.*
import com.lantavia.evrovio.bridge.fake_sdkmodules.event_handler.*
import com.lantavia.evrovio.bridge.fake_sdkmodules.model.error.*
import com.lantavia.evrovio.bridge.fake_sdkmodules.provider.*
import com.lantavia.evrovio.bridge.fake_sdkmodules.repository.commands.*
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.*
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.*
import com.lantavia.evrovio.bridge.sdkmodules.model.error.*
import com.lantavia.evrovio.bridge.sdkmodules.provider.*
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.*
import com.lantavia.evrovio.di.util.getFeatureSdkModuleInternalKoinModules
import com.lantavia.evrovio.model.dependencies.SrcDirDependencyType
import app.events3.EventHandler2
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

// START MODULE_INTERNAL

val commonMoshiModule = module {
    // this is the Module receiver of the module builder, and it is passed on so the definitions
    // CommonMoshiModule declares land in commonMoshiModule.
    CommonMoshiModule(this)
}

val commandsServiceModule = module {
    CommandsServiceModule(this)
}

val commandsRepositoryModule = module {
    CommandsRepositoryModule(this)
}
// END MODULE_INTERNAL

// START MODULE_SDK_BRIDGE
val accountPrivacyFakeSdkBridgeModule: Module =
    module {
        // Each single is keyed by the interface in angle brackets, so anything resolving that
        // interface receives the fake. Koin creates a single on first resolution and reuses that
        // instance afterwards.
        single<AccountPrivacySdkModuleProvider> { FakeAccountPrivacySdkModuleProviderImpl() }
        single<AccountPrivacyRepository> { FakeAccountPrivacyRepositoryImpl() }

        // bind adds EventHandler2 as a second type for this same single. Lookups by EventHandler2
        // therefore reach the same fake instance as lookups by AccountPrivacyEventHandler.
        single<AccountPrivacyEventHandler> { FakeAccountPrivacyEventHandlerImpl() } bind EventHandler2::class

        single<AccountPrivacyErrorCodeResolver> { FakeAccountPrivacyErrorCodeResolverImpl() }
        single<AccountPrivacySettingsService> { FakeAccountPrivacySettingsServiceImpl() }
    }

/**
 * Unlike the account privacy bridge above, this module delegates all of its definitions to
 * FentaRelFakeSdkBridgeModule.
 */
val fentaRelFakeSdkBridgeModule: Module =
    module {
        FentaRelFakeSdkBridgeModule(this)
    }

// END MODULE_SDK_BRIDGE

// START SDK_INTERNAL_AND_OVERWRITE
val accountPrivacySdkInternalAndOverwriteKoinModules: List<Module>
    get() = getFeatureSdkModuleInternalKoinModules(SrcDirDependencyType.ACCOUNT_PRIVACY_SRC_DIR)

val antiTheftSdkInternalAndOverwriteKoinModules: List<Module>
    get() = getFeatureSdkModuleInternalKoinModules(SrcDirDependencyType.ANTITHEFT_SRC_DIR)

/**
 * The key here is SCAN_SDK_ML_EVROVIO_RELEASE_SRC_DIR, not a constant named after antimalware.
 * Renaming that enum constant must be mirrored here.
 */
val antimalwareSdkInternalAndOverwriteKoinModules: List<Module>
    get() = getFeatureSdkModuleInternalKoinModules(SrcDirDependencyType.SCAN_SDK_ML_EVROVIO_RELEASE_SRC_DIR)

val appAnomalySdkInternalAndOverwriteKoinModules: List<Module>
    get() = getFeatureSdkModuleInternalKoinModules(SrcDirDependencyType.APP_ANOMALY_SRC_DIR)

val appLockSdkInternalAndOverwriteKoinModules: List<Module>
    get() = getFeatureSdkModuleInternalKoinModules(SrcDirDependencyType.APP_LOCK_SRC_DIR)

/**
 * Several property names in this block differ from their enum constant: valdeNor uses
 * CALENDAR_PROTECTION, belbeDex uses CHAT_PROTECTION, and zenlaVex uses SCAM_ALERT. A rename on
 * either side must be mirrored here by hand.
 */
val valdeNorSdkInternalAndOverwriteKoinModules: List<Module>
    get() = getFeatureSdkModuleInternalKoinModules(SrcDirDependencyType.CALENDAR_PROTECTION_SRC_DIR)

val belbeDexSdkInternalAndOverwriteKoinModules: List<Module>
    get() = getFeatureSdkModuleInternalKoinModules(SrcDirDependencyType.CHAT_PROTECTION_SRC_DIR)

val dipSdkInternalAndOverwriteKoinModules: List<Module>
    get() = getFeatureSdkModuleInternalKoinModules(SrcDirDependencyType.DIGITAL_IDENTITY_PROTECTION_SRC_DIR)

val managementSdkInternalAndOverwriteKoinModules: List<Module>
    get() = getFeatureSdkModuleInternalKoinModules(SrcDirDependencyType.MANAGEMENT_SRC_DIR)

/**
 * soldeno is the only entry in this block with no fake bridge module of the same name in this file.
 */
val soldenoSdkInternalAndOverwriteKoinModules: List<Module>
    get() = getFeatureSdkModuleInternalKoinModules(SrcDirDependencyType.SOLDENO_SRC_DIR)

val zenlaVexSdkInternalAndOverwriteKoinModules: List<Module>
    get() = getFeatureSdkModuleInternalKoinModules(SrcDirDependencyType.SCAM_ALERT_SRC_DIR)

val vpnSdkInternalAndOverwriteKoinModules: List<Module>
    get() = getFeatureSdkModuleInternalKoinModules(SrcDirDependencyType.VPN_SRC_DIR)

/**
 * fentaRel is keyed by WEB_PROTECTION_DNS_SRC_DIR, while webSecurity below takes its own constant,
 * so the two are looked up independently.
 */
val fentaRelSdkInternalAndOverwriteKoinModules: List<Module>
    get() = getFeatureSdkModuleInternalKoinModules(SrcDirDependencyType.WEB_PROTECTION_DNS_SRC_DIR)

val webSecuritySdkInternalAndOverwriteKoinModules: List<Module>
    get() = getFeatureSdkModuleInternalKoinModules(SrcDirDependencyType.WEB_SECURITY_SDK_EVROVIO_RELEASE_SRC_DIR)
// END SDK_INTERNAL_AND_OVERWRITE
