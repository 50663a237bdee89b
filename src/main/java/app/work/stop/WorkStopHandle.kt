package app.work.stop

import java.util.concurrent.atomic.AtomicInteger
import ok.c_2

class WorkStopHandle(
    val future: c_2<androidx.work.c_2.a_2>
) {

    // Holds -256 until stop() records a reason
    val stopReason: AtomicInteger = AtomicInteger(-256)

    fun stop(reason: Int) {
        // Set before cancel, so cancellation handlers already see this reason.
        stopReason.set(reason)
        future.cancel(true)
    }

}
