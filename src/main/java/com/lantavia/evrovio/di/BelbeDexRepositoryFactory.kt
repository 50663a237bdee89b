/*
 * Koin definition function for BelbeDexRepository, used by the single in
 * belbeDexFakeSdkBridgeModule.
 */
package com.lantavia.evrovio.di

import com.lantavia.evrovio.bridge.fake_sdkmodules.repository.commands.FakeBelbeDexRepositoryImpl
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.BelbeDexRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object BelbeDexRepositoryFactory :
    Function2<Scope, ParametersHolder, BelbeDexRepository> {
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): BelbeDexRepository {
        // Returns a FakeBelbeDexRepositoryImpl built without arguments; it needs nothing from the
        // scope, so it resolves in any scope.
        return FakeBelbeDexRepositoryImpl()
    }
}
