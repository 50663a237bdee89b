package com.lantavia.evrovio.di

import app.dataflow.EvrovioPlugin
import app.dataflow.ServiceLifecycleHandler
import org.koin.core.definition.Definition

/**
 * Only builds an EvrovioPlugin; the registering module decides instance lifetime.
 */
val ServiceLifecycleHandlerDefinition: Definition<ServiceLifecycleHandler> = {
    EvrovioPlugin()
}
