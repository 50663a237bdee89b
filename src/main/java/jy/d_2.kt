package jy

/**
 * Holder for a single instance that is created once and then reused.
 */
class d_2<T>(beanDefinition: hy.a_2<T>) : b_2<T>(beanDefinition) {

    private var c: T? = null

    override fun a(context: a_2): T {
        // Returns the stored instance if there is one; otherwise defers to the base class without
        // storing the result.
        return c ?: super.a(context)
    }

    override fun b(scope: py.a_2?) {
        val callback = beanDefinition.a().a()

        if (callback != null) {
            callback.invoke(c)
        }

        // Cleared only after the callback runs, so the callback still receives the instance being
        // dropped.
        c = null
    }

    override fun e(context: a_2): T {
        // Creates and stores the instance under the shared lock if it does not exist yet
        ty.b_2.a.f(this) {
            // Checked again inside the lock, so two racing callers do not both store an instance.
            if (!i(context)) {
                c = a(context)
            }
        }
        return h()
    }

    override fun d() {
        b()
    }

    override fun i(context: a_2?): Boolean = c != null

    /**
     * checkNotNull throws IllegalStateException if nothing was stored.
     */
    private fun h(): T =  checkNotNull(c) { "Single instance created couldn't return value" }
}
