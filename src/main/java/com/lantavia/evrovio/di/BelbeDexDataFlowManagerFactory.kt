/*
 * Supplies the BelbeDexDataFlowManager for belbeDexFakeSdkBridgeModule as a
 * FakeBelbeDexDataFlowManagerImpl, without reading the scope or the parameters.
 */
package com.lantavia.evrovio.di

import com.lantavia.evrovio.bridge.fake_sdkmodules.background_service.controller.FakeBelbeDexDataFlowManagerImpl
import com.lantavia.evrovio.bridge.sdkmodules.background_service.controller.BelbeDexDataFlowManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object BelbeDexDataFlowManagerFactory :
    Function2<Scope, ParametersHolder, BelbeDexDataFlowManager> {
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): BelbeDexDataFlowManager {
        // Each call makes a new instance; because the module registers this as a single, that
        // happens once per Koin application.
        return FakeBelbeDexDataFlowManagerImpl()
    }
}
