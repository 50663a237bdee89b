package app.flow

import androidx.core.util.Consumer
import java.util.concurrent.Executor
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Collects flows and forwards every emitted value to a [Consumer],
 * running the collection on a scope bound to the given executor.
 */
class ConsumerFlowBridge {

    // guards the jobs map
    private val lock = ReentrantLock()
    // consumer -> job
    private val jobs = mutableMapOf<Consumer<*>, Job>()

    /**
     * @param executor used to dispatch the events to be consumed
     * @param consumer to be fed with events
     * @param flow source of the events
     */
    fun <T> connect(
        executor: Executor,
        consumer: Consumer<T>,
        flow: Flow<T>,
    ) {
        // Holding the lock across the check and the launch means two concurrent connects with the
        // same consumer never start two collections.
        lock.withLock {
            // A consumer already connected keeps its first flow and executor; repeat calls are
            // ignored until it is disconnected.
            if (jobs[consumer] != null) return
            // create a new scope
            val scope = CoroutineScope(executor.asCoroutineDispatcher())

            // collect all emitted objects from the flow
            jobs[consumer] = scope.launch {
                // Values reach accept one at a time, in emission order, on the executor's threads.
                flow.collect(ConsumerEmitter(consumer))
            }
        }
    }

    /**
     * Unknown consumers are a no-op; the entry is removed so the consumer can connect again.
     */
    fun disconnect(consumer: Consumer<*>) {
        lock.withLock {
            jobs[consumer]?.cancel()
            jobs.remove(consumer)
        }
    }

    /**
     * emit never suspends, so the flow waits until accept returns before producing more.
     */
    private class ConsumerEmitter<T>(private val consumer: Consumer<T>) :
        FlowCollector<T> {
        override suspend fun emit(value: T) {
            consumer.accept(value)
        }
    }
}
