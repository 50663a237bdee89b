package kotlinx.coroutines.flow

import gk.r1_2
import gk.u1_2
import app.flow.d_2
import app.flow.j_2
import app.flow.s_2
import kk.a_2
import kk.f_2
import kotlin.coroutines.coroutineContext

/**
 * Values are stored as-is except null, which is stored as f_2.a and mapped back by the getter, so
 * _state itself is never null.
 */
private class StateFlowImpl<T>(
    initialState: Any // T | NULL
) : a_2<c_2>(), j_2<T>, jk.c_2 {
    @Volatile
    private var _state: Any = initialState
    private var sequence = 0 // serializes updates, even sequence means quiescent

    public override var value: T
        get() {
            val state = _state
            return (if (state === f_2.a) null else state) as T
        }
        set(value) { updateState(null, value ?: f_2.a) }

    public override suspend fun k(value: T) {
        this.value = value
    }

    /**
     * Always returns true, because assigning value cannot fail.
     */
    public override fun b(value: T): Boolean {
        this.value = value
        return true
    }

    /**
     * Returns false only when expectedState is non-null and the current state is not equal to it.
     * Equality uses equals, so an equal new value returns true without touching sequence or slots.
     */
    private fun updateState(expectedState: Any?, newState: Any): Boolean {

        var curSequence: Int
        var curSlots: Array<c_2?>? = j() // benign race, we will not use it
        synchronized(this) {
            val oldState = _state
            if (expectedState != null && oldState != expectedState) return false // CAS support
            if (oldState == newState) return true // true if it was already in this state
            _state = newState
            curSequence = sequence
            if (curSequence and 1 == 0) { // even sequence means quiescent state flow (no ongoing update)
                curSequence++ // make sequence odd
                sequence = curSequence
            } else { // update is already in process, notify it, and return
                // For example, 1 becomes 3. The updater already looping sees the change and makes
                // one more pass, so this update is folded into its notifications.
                sequence = curSequence + 2 // change sequence to notify, keep it odd
                return true // updated
            }
            curSlots = j() // read current slots inside of synchronized block
        }
        while (true) {
            // Runs outside the lock; an update landing now only bumps sequence, which forces
            // another pass.
            curSlots?.forEach { it?.f() }
            synchronized(this) {
                if (sequence == curSequence) { // nothing changed, we are done
                    sequence = curSequence + 1 // make sequence even again
                    return true // done, updated
                }
                // reread everything for the next loop under synchronized block
                curSequence = sequence
                curSlots = j()
            }
        }
    }

    /**
     * Never returns normally. It leaves only by an exception, such as the job check failing, and
     * the finally block then hands slot to h.
     */
    override suspend fun a(collector: d_2<T>): Nothing {
        val slot = e()
        try {
            if (collector is s_2) collector.a()
            val job = coroutineContext[r1_2.d]
            // The loop is arranged so that it starts with initial (sequence number 0) value
            var oldState: Any? = null // previously emitted T!! | NULL (null -- nothing emitted yet)
            while (true) {
                val newState = _state
                // ensure the collecting coroutine is still active
                job?.let { u1_2.e(it) }
                // Emit only when the state differs from the previously emitted one
                if (oldState == null || oldState != newState) {
                    // oldState is null only before the first emission, so the initial value is
                    // always emitted. Equal-but-distinct states are skipped.
                    collector.k((if (newState === f_2.a) null else newState) as T)
                    oldState = newState
                }
                // Suspend to await the next update
                if (!slot.g()) slot.d()
            }
        } finally {
            h(slot)
        }
    }

    override fun f(): c_2 = c_2()

    override fun g(i: Int): Array<c_2?> = arrayOfNulls(i)
}
