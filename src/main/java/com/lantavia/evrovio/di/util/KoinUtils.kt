/*
 * Forms a fully qualified class name from a dependency's source directory name and loads a list of
 * Koin modules from that class by reflection. getFeatureSdkModuleInternalKoinModules builds the
 * name and hands it to loadKoinModulesListByReflection. That function finds the class, calls the
 * named method with no receiver and no arguments, and returns the result when it is a List. No
 * state is shared between calls.
 */
package com.lantavia.evrovio.di.util

import com.lantavia.evrovio.model.dependencies.SrcDirDependencyType
import app.evrovio.Logger
import app.evrovio.PluginTag
import org.koin.core.module.Module

private const val commonSdksKoinModulesProviderClassName = "InternalKoinModules"
private const val commonSdksKoinModulesProviderMethodName = "getKoinModules"

internal fun getFeatureSdkModuleInternalKoinModules(srcDirDependencyType: SrcDirDependencyType): List<Module> {
    // For a srcDirName of "management", this builds
    // "com.lantavia.evrovio.management.bridge.di.InternalKoinModules".
    val classNameForSrcType = "com.lantavia.evrovio.${srcDirDependencyType.srcDirName}.bridge.di.$commonSdksKoinModulesProviderClassName"
    Logger.debug(PluginTag.className, "Init Koin - getFeatureSdkModuleInternalKoinModules classNameForSrcType: $classNameForSrcType")

    return loadKoinModulesListByReflection(
        className = classNameForSrcType,
        methodName = commonSdksKoinModulesProviderMethodName,
    )
}

// Calls a static, parameterless method by name; any failure yields an empty module list.
private fun loadKoinModulesListByReflection(className: String, methodName: String): List<Module> {
    return try {
        val clazz = Class.forName(className)
        // Passing null as the receiver works only for a static method, which on a Kotlin object
        // means one marked @JvmStatic.
        val returnObject = clazz.getMethod(methodName).invoke(null)
        if (returnObject is List<*>) {
            // Generic element types are erased at runtime, so only the List type itself is checked
            // here.
            returnObject as? List<Module> ?: emptyList()
        } else {
            emptyList()
        }
    } catch (ex: Exception) {
        Logger.error(PluginTag.className, "Init Koin - loadKoinModulesListByReflection for className: $className and method: $methodName failed: $ex", ex)
        emptyList()
    }
}
