/*
 * Koin definition handing out the KarmaAnalytics Kotlin object, so every lookup shares that one
 * instance.
 */
package com.lantavia.evrovio.di

import app.auth.login.KarmaAnalytics
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object KarmaAnalyticsFactory : Function2<Scope, ParametersHolder, KarmaAnalytics> {
    override fun invoke(scopeParam: Scope, parametersParam: ParametersHolder): KarmaAnalytics {
        return KarmaAnalytics
    }
}
