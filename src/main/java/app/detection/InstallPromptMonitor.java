package app.detection;

/**
 * Time since the system last asked the user to allow installs from unknown sources. The
 * accessibility scan that sees that prompt belongs to the scan list PackageFilter loads, which
 * this tree does not hold, so no prompt is ever recorded and the time is unknown (-1).
 */
public class InstallPromptMonitor {

    public static long getTimeSinceLastPrompt() {
        return -1;
    }
}
