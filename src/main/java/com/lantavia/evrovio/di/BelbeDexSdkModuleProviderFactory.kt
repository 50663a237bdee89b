/*
 * Answers BelbeDexSdkModuleProvider requests for belbeDexFakeSdkBridgeModule with a
 * FakeBelbeDexSdkModuleProviderImpl.
 */
package com.lantavia.evrovio.di

import com.lantavia.evrovio.bridge.fake_sdkmodules.provider.FakeBelbeDexSdkModuleProviderImpl
import com.lantavia.evrovio.bridge.sdkmodules.provider.BelbeDexSdkModuleProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object BelbeDexSdkModuleProviderFactory :
    Function2<Scope, ParametersHolder, BelbeDexSdkModuleProvider> {
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): BelbeDexSdkModuleProvider {
        // The scope and ParametersHolder go unused. A fresh instance is made on each invoke, and
        // the single definition keeps the first one.
        return FakeBelbeDexSdkModuleProviderImpl()
    }
}
