package app.dashboard.card;

import android.os.Build;

/** Checks the dashboard's cards make on the device. */
public final class CardUtils {
    private CardUtils() {
    }

    /** Before Android 8 "unknown sources" is one device-wide setting, watched by the dashboard. */
    public static boolean isBelowAndroidO() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }
}
