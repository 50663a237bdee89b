/*
 * Produces the BelbeDexEventHandler for belbeDexFakeSdkBridgeModule, where the same instance is
 * also bound as an EventHandler2.
 */
package com.lantavia.evrovio.di

import com.lantavia.evrovio.bridge.fake_sdkmodules.event_handler.FakeBelbeDexEventHandlerImpl
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.BelbeDexEventHandler
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object BelbeDexEventHandlerFactory :
    Function2<Scope, ParametersHolder, BelbeDexEventHandler> {
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): BelbeDexEventHandler {
        // The scope and parameters are ignored, and the instance is built with no arguments.
        return FakeBelbeDexEventHandlerImpl()
    }
}
