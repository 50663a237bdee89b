/*
 * Wraps a FlowCollector and forwards every emit to it. runSubscribed runs the suspend subscription
 * action on a collector built from the wrapped one and the current coroutine context, then
 * descends into a nested SubscribedCollector.
 */
package app.flow

import kk.g_2
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.coroutineContext

class SubscribedCollector<T>(
    private val collector: FlowCollector<T>,
    private val subscriptionAction: suspend FlowCollector<in T>.() -> Unit
) : FlowCollector<T> {
    suspend fun runSubscribed() {
        val scopedCollector = g_2(collector, coroutineContext)
        try {
            scopedCollector.subscriptionAction()
        } catch (th: Throwable) {
            // r() runs on both the failure and the success path. On failure the throwable is
            // rethrown unchanged and the nested collector is never reached.
            scopedCollector.r()
            throw th
        }
        scopedCollector.r()
        val nestedCollector = this.collector
        if (nestedCollector is SubscribedCollector<*>) {
            nestedCollector.runSubscribed()
        }
    }

    override suspend fun emit(value: T) {
        collector.emit(value)
    }
}
