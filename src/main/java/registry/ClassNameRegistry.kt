package registry

import kotlin.reflect.KClass

/**
 * Names classes for the class-name cache: the qualified name, or the JVM name for local and
 * anonymous classes.
 */
internal object ClassNameRegistry {
    fun names(): MutableMap<KClass<*>, String> = java.util.concurrent.ConcurrentHashMap()

    fun nameOf(kClass: KClass<*>): String = kClass.qualifiedName ?: kClass.java.name
}
