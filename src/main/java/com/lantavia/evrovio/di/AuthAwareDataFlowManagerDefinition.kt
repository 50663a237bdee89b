/*
 * Builds an AuthAwareDataFlowManager, filling its three constructor arguments through type-based
 * Koin get() lookups.
 */
package com.lantavia.evrovio.di

import app.background.AuthAwareDataFlowManager
import org.koin.core.definition.Definition

val AuthAwareDataFlowManagerDefinition: Definition<AuthAwareDataFlowManager> = {
    AuthAwareDataFlowManager(
        get(),
        get(),
        get()
    )
}
