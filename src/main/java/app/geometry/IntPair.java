package app.geometry;

/**
 * A scan outcome the scan controller posts on the event bus: its state (ScanRange flags) and, for
 * a failed scan, the error code (0 otherwise).
 */
public final class IntPair {
    public final int first;
    public final int second;

    public IntPair(int first) {
        this(first, 0);
    }

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
