package app.di.helpers

import definitions.BeanKeys
import definitions.DefinitionBinder
import reflection.FalxScanner

// Adds the class as a secondary type of the definition and maps it in the owning module.
fun <S : Any> DefinitionBinder<out S>.bindClass(clazz: FalxScanner<S>) = apply {
        factory.definition.types+=clazz
        // The key pairs the class with the definition's qualifier and scope, so the same class can
        // map to definitions differing in either.
        module.register(BeanKeys.key(clazz,factory.definition.qualifier, factory.definition.scope),factory)
}

// Adds every class as a secondary type of the definition and maps each one in the owning module.
fun DefinitionBinder<out Any>.bindClasses(classes: Array<out FalxScanner<out Any>>) = apply {
        factory.definition.types+=classes
        // An empty array registers nothing.
        for (temp in classes)
                module.register(BeanKeys.key(temp,factory.definition.qualifier, factory.definition.scope),factory)
}
