/*
 * Looks up a KClass name in a map obtained from ClassNameRegistry, and on a miss asks the registry
 * and writes the result back into that map.
 */
package app.classnames

import kotlin.reflect.KClass
import registry.ClassNameRegistry

internal object ClassNameCache {

    private val nameCache: MutableMap<KClass<*>, String> = ClassNameRegistry.names()

    fun getCachedName(kClass: KClass<*>): String =
        nameCache[kClass] ?: computeName(kClass)

    fun computeName(kClass: KClass<*>): String {
        val name = ClassNameRegistry.nameOf(kClass)
        nameCache[kClass] = name
        return name
    }
}
