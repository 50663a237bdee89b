package app.bravavio;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

/**
 * Tells whether the device has a screen lock, and its kind from the secure settings, for when the
 * app has no device admin rights to ask the policy manager. Types above LOCK_SWIPE are secure locks.
 */
public class DeviceLockChecker {
    static final int LOCK_NONE = 0;
    static final int LOCK_SWIPE = 1;
    static final int LOCK_PATTERN = 2;
    static final int LOCK_PIN_OR_PASSWORD = 3;

    /** True when no PIN, pattern or password protects the device. */
    public static boolean isDeviceLockMissing(Context context) {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard == null || !keyguard.isDeviceSecure();
    }

    static int getLockType(ContentResolver resolver) {
        if (Settings.Secure.getInt(resolver, "lockscreen.disabled", 0) == 1) {
            return LOCK_NONE;
        }
        long quality = Settings.Secure.getLong(resolver, "lockscreen.password_type",
                DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
        if (quality >= DevicePolicyManager.PASSWORD_QUALITY_NUMERIC) {
            return LOCK_PIN_OR_PASSWORD;
        }
        if (quality == DevicePolicyManager.PASSWORD_QUALITY_SOMETHING
                || Settings.Secure.getInt(resolver, "lock_pattern_autolock", 0) == 1) {
            return LOCK_PATTERN;
        }
        return LOCK_SWIPE;
    }
}
