package app.timer;

import android.os.SystemClock;

public abstract class Timeout {
    private final boolean sticky;
    private final int timeoutSeconds;

    /**
     * Monotonic clock read once at construction, so wall-clock changes never shift expiry.
     */
    private final long startMillis = SystemClock.elapsedRealtime();

    protected Timeout(boolean sticky, int seconds) {
        this.sticky = sticky;
        this.timeoutSeconds = seconds;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public boolean isExpired() {
        if (timeoutSeconds == 0) {
            return false;
        }
        long timeSinceStart = SystemClock.elapsedRealtime() - startMillis;
        // Strictly greater: with 5 seconds, 5000 ms elapsed is not expired but 5001 is. The long
        // multiply avoids int overflow.
        return timeSinceStart > (timeoutSeconds * 1000L);
    }

    public boolean isSticky() {
        return sticky;
    }

    public boolean isUnlimited() {
        return timeoutSeconds == 0;
    }
}
