/*
 * Koin definition for DigitalIdentityProtectionRepository. It ignores its scope and parameters and
 * creates a new FakeDigitalIdentityProtectionRepositoryImpl per call, so sharing depends entirely
 * on how the definition is registered.
 */
package com.lantavia.evrovio.di

import com.lantavia.evrovio.bridge.fake_sdkmodules.repository.commands.FakeDigitalIdentityProtectionRepositoryImpl
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.DigitalIdentityProtectionRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object DigitalIdentityProtectionRepositoryFactory : Function2<Scope, ParametersHolder, DigitalIdentityProtectionRepository> {
    override fun invoke(scopeParam: Scope, parametersParam: ParametersHolder): DigitalIdentityProtectionRepository {
        return FakeDigitalIdentityProtectionRepositoryImpl()
    }
}
