/*
 * Koin definition function that supplies BelbeDexSettingsService as a
 * FakeBelbeDexSettingsServiceImpl for the single registered in belbeDexFakeSdkBridgeModule.
 */
package com.lantavia.evrovio.di

import com.lantavia.evrovio.bridge.fake_sdkmodules.datasource.services.feature_settings.FakeBelbeDexSettingsServiceImpl
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.BelbeDexSettingsService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object BelbeDexSettingsServiceFactory :
    Function2<Scope, ParametersHolder, BelbeDexSettingsService> {
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): BelbeDexSettingsService {
        // The instance is built with no arguments, so no other definition has to exist in the
        // scope for this one to resolve.
        return FakeBelbeDexSettingsServiceImpl()
    }
}
