package timing;

import kotlin.Pair;

/**
 * Paces the account scan animation: the whole scan, fetching included, lasts at least
 * MIN_DURATION_MS from the moment the timer was started.
 */
public final class ScanTimer {
    static final long MIN_DURATION_MS = 2000L;

    private final long startTime;

    public ScanTimer(long startTime) {
        this.startTime = startTime;
    }

    /**
     * The pause before the first item and the pause between two items: what is left of the
     * minimum duration at {@code now}, shared evenly by the pause before the items and the one
     * after each of them.
     */
    public Pair<Long, Long> calculateDelays(long now, int itemCount) {
        long remaining = Math.max(0L, MIN_DURATION_MS - (now - startTime));
        long share = remaining / (Math.max(itemCount, 0) + 1);
        return new Pair<>(share, share);
    }
}
