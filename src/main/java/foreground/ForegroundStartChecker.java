package foreground;

import android.app.ForegroundServiceStartNotAllowedException;
import android.os.Build;

/**
 * Tells the failure of a foreground service start that Android 12+ refuses from the background.
 */
public class ForegroundStartChecker {

    public static boolean isForegroundStartNotAllowed(Exception e) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && e instanceof ForegroundServiceStartNotAllowedException;
    }
}
