package app.gplay;

/**
 * The switch of the Google Play scan: the control stage sets it from the cloud's settings, the
 * event reports carry it.
 */
public final class GPlayMonitor {
    private static volatile boolean enabled = false;

    private GPlayMonitor() {
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
