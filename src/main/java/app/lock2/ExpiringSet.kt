package app.lock2

import android.os.SystemClock

/**
 * A set which saves entries for a certain amount of time. After this time,
 * the entry will be marked removed from the set.<br><br>
 * <p/>
 * Note: Every entry is only removed if it's being accessed, so you should enforce clearing the
 * objects manually from time to time.
 */
class ExpiringSet(timeMarked: Long) : HashSet<Any>() {
    /* The time in milliseconds an entry stays in set. */
    private var mTimeInSet = 0L

    /* Maps each object to the time it was added to the set */
    private var timestamps: HashMap<Any, Long> = HashMap()

    init {
        mTimeInSet = timeMarked
    }

    /**
     * Goes through contains, so an expired element is dropped first and then re-added with a fresh
     * timestamp. The result is false only while the element is unexpired.
     */
    override fun add(element: Any): Boolean =
        if (contains(element)) {
            false
        } else {
            super.add(element)
            timestamps[element] = SystemClock.elapsedRealtime()
            true
        }

    override fun contains(element: Any): Boolean {
        return if (element == null) {
            false
        } else if (super.contains(element)) {
            // elapsedRealtime ignores wall-clock changes. Example: timeMarked 5000, added at 1000,
            // checked at 6000 gives 5000, which is not below 5000, so the entry has expired.
            val timeInSet = SystemClock.elapsedRealtime() - (timestamps[element] as Long)
            if (timeInSet < mTimeInSet) {
                true
            } else {
                super.remove(element)
                timestamps.remove(element)
                false
            }

        } else {
            false
        }
    }
}
