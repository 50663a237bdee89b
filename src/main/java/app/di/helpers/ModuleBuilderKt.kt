/*
 * Builds a Koin Module with the given eager-start flag, then applies the declarations.
 */
package app.di.helpers

import org.koin.core.module.Module

fun createModule(createdAtStart: Boolean = false, moduleDeclaration: Module.() -> Unit): Module
        = Module(createdAtStart).apply(moduleDeclaration)
