/*
 * Remembers for 30 minutes which signed receipt data passed validation, keyed by the data string;
 * every method synchronizes on the class.
 */
package billing;

import time.Clock;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ValidationCache {
    private static final long cacheDurationMs = TimeUnit.MINUTES.toMillis(30L);
    private static final Map<String, Long> entries = new HashMap<>(); // cached signedData => timestamp

    public static synchronized boolean isCached(String signedData) {
        Long timestamp = entries.get(signedData);
        if (timestamp == null) {
            return false;
        }

        long now = Clock.now();
        // The test is strictly greater, so an entry exactly 30 minutes old still counts. A
        // timestamp in the future, as after the clock moves back, is removed and treated as not
        // cached.
        boolean expired = (now - timestamp) > cacheDurationMs;
        boolean future = (now - timestamp) < 0;
        if (expired || future) {
            entries.remove(signedData);
            return false;
        }

        return true;
    }

    public static synchronized void store(String signedData) {
        entries.put(signedData, Clock.now());
    }

    public static synchronized void clear() {
        entries.clear();
    }
}
