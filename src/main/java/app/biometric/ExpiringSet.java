package app.biometric;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Elements expire expiryMillis after first add; expired entries are dropped lazily in contains, so
 * size and iteration may include them.
 */
public class ExpiringSet<E> extends HashSet<E> {
    HashMap<E, Long> addedTimes = new HashMap<>();
    long expiryMillis;


    public ExpiringSet(long expiryMillis) {
        this.expiryMillis = expiryMillis;
    }

    @Override
    public boolean add(E element) {
        // A live element keeps its first time; an expired one is removed here and re-added fresh.
        if (!contains(element)) {
            super.add(element);
            addedTimes.put(element, SystemClock.elapsedRealtime());
            return true;
        }
        //already contains element, but should we replace the time value?
        return false;
    }

    @Override
    public boolean contains(Object element) {
        if (super.contains(element)) {
            //if expired should remove it
            long storedTime = addedTimes.get(element);
            // Example: expiry 5000, added at 1000, checked at 6000 counts as expired.
            if ((SystemClock.elapsedRealtime() - storedTime) < expiryMillis) {
                //was added less than expiryMillis ago so hasn't expired yet
                return true;
            }
            //else remove it
            super.remove(element);
            addedTimes.remove(element);
        }
        return false;
    }
}
