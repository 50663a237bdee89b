package jy

import org.koin.core.definition.BeanDefinition
import org.koin.core.instance.InstanceContext
import org.koin.core.instance.InstanceFactory
import org.koin.core.scope.Scope
import org.koin.mp.KoinPlatformTools

/**
 * Holder for a single instance that is created once and then reused.
 */
class SingleInstanceFactory<T>(beanDefinition: BeanDefinition<T>) : InstanceFactory<T>(beanDefinition) {

    private var value: T? = null

    override fun create(context: InstanceContext): T {
        // Returns the stored instance if there is one; otherwise defers to the base class without
        // storing the result.
        return value ?: super.create(context)
    }

    override fun drop(scope: Scope?) {
        val callback = beanDefinition.callbacks.onClose

        if (callback != null) {
            callback.invoke(value)
        }

        // Cleared only after the callback runs, so the callback still receives the instance being
        // dropped.
        value = null
    }

    override fun get(context: InstanceContext): T {
        // Creates and stores the instance under the shared lock if it does not exist yet
        KoinPlatformTools.synchronized(this) {
            // Checked again inside the lock, so two racing callers do not both store an instance.
            if (!isCreated(context)) {
                value = create(context)
            }
        }
        return getValue()
    }

    override fun dropAll() {
        drop()
    }

    override fun isCreated(context: InstanceContext?): Boolean = value != null

    /**
     * checkNotNull throws IllegalStateException if nothing was stored.
     */
    private fun getValue(): T =  checkNotNull(value) { "Single instance created couldn't return value" }
}
