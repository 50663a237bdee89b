package work;

/**
 * Source of the current time in milliseconds, as WallClock gives it.
 */
public interface Clock {
    long currentTime();
}
