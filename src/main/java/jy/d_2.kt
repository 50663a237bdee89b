package jy

import org.koin.core.definition.BeanDefinition
import org.koin.core.instance.InstanceContext
import org.koin.core.instance.InstanceFactory
import org.koin.core.scope.Scope
import org.koin.mp.KoinPlatformTools

/**
 * Holder for a single instance that is created once and then reused.
 */
class d_2<T>(beanDefinition: BeanDefinition<T>) : InstanceFactory<T>(beanDefinition) {

    private var c: T? = null

    override fun create(context: InstanceContext): T {
        // Returns the stored instance if there is one; otherwise defers to the base class without
        // storing the result.
        return c ?: super.create(context)
    }

    override fun drop(scope: Scope?) {
        val callback = beanDefinition.callbacks.onClose

        if (callback != null) {
            callback.invoke(c)
        }

        // Cleared only after the callback runs, so the callback still receives the instance being
        // dropped.
        c = null
    }

    override fun get(context: InstanceContext): T {
        // Creates and stores the instance under the shared lock if it does not exist yet
        KoinPlatformTools.synchronized(this) {
            // Checked again inside the lock, so two racing callers do not both store an instance.
            if (!isCreated(context)) {
                c = create(context)
            }
        }
        return h()
    }

    override fun dropAll() {
        drop()
    }

    override fun isCreated(context: InstanceContext?): Boolean = c != null

    /**
     * checkNotNull throws IllegalStateException if nothing was stored.
     */
    private fun h(): T =  checkNotNull(c) { "Single instance created couldn't return value" }
}
