package time;

/**
 * The wall clock the code reads: milliseconds since the epoch, as System.currentTimeMillis gives.
 */
public final class Clock {

    private Clock() {}

    public static long now() {
        return System.currentTimeMillis();
    }
}
