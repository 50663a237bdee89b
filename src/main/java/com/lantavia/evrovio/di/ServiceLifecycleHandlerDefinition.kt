package com.lantavia.evrovio.di

import app.dataflow.EvrovioPlugin2
import app.dataflow.ServiceLifecycleHandler
import org.koin.core.definition.Definition

/**
 * Only builds an EvrovioPlugin2; the registering module decides instance lifetime.
 */
val ServiceLifecycleHandlerDefinition: Definition<ServiceLifecycleHandler> = {
    EvrovioPlugin2()
}
