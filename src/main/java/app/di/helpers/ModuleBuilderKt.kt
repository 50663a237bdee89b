package app.di.helpers

import modules.KoinModule

/**
 * The block runs at once on the new module, before it is returned.
 */
fun createModule(createdAtStart: Boolean = false, moduleDeclaration: KoinModule.() -> Unit): KoinModule
        = KoinModule(createdAtStart = createdAtStart).apply(moduleDeclaration)
