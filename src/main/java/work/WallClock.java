/*
 * Supplies the current wall-clock time, in milliseconds since the Unix epoch, through Clock.
 */
package work;

public class WallClock implements Clock {
    @Override
    public long currentTime() {
        return System.currentTimeMillis();
    }
}
