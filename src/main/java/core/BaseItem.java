/*
 * Abstract base for items that save their state into a Bundle and draw ids from one counter shared
 * by every instance and subclass.
 */
package core;

import android.os.Bundle;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseItem {

    public int sequence;

    private static AtomicInteger counter = new AtomicInteger();

    public int nextId() {
        // The atomic increment keeps ids distinct across threads; the first call in the process
        // returns 1.
        return counter.incrementAndGet();
    }

    public abstract Bundle saveState();

}
