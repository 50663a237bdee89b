package app.module;

/**
 * Told which app came to the foreground.
 */
public interface ForegroundListener {
    /**
     * @param packageName the foreground app's package (for this app's own activities,
     *                    "package:activity class").
     */
    void onForegroundPackageChanged(String packageName);
}
