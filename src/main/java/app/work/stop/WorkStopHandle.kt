/*
 * Pairs a worker's result future with a stop reason; stop() stores the reason before cancelling
 * the future with interruption allowed.
 */
package app.work.stop

import java.util.concurrent.atomic.AtomicInteger
import androidx.work.ListenableWorker
import com.google.common.util.concurrent.ListenableFuture

class WorkStopHandle(
    val future: ListenableFuture<ListenableWorker.Result>
) {

    // Holds -256 until stop() records a reason
    val stopReason: AtomicInteger = AtomicInteger(-256)

    fun stop(reason: Int) {
        stopReason.set(reason)
        future.cancel(true)
    }

}
