package common;

import android.app.Activity;

/**
 * Argument and state checks the screens make before they use an object or an activity.
 */
public final class Preconditions {
    private Preconditions() {
    }

    /** Returns the reference; throws NullPointerException with the message when it is null. */
    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T requireNonNull(T reference, String message) {
        return checkNotNull(reference, message);
    }

    /** An activity that is finishing or already destroyed can no longer show fragments. */
    public static boolean isInvalid(Activity activity) {
        return activity.isFinishing() || activity.isDestroyed();
    }

    /** Takes the app's notification with this id off the shade. */
    public static void cancelNotification(int notificationId, android.content.Context context) {
        androidx.core.app.NotificationManagerCompat.from(context).cancel(notificationId);
    }

    /** Whether the app is an active device administrator: it cannot be removed before that right is taken back. */
    public static boolean needsUserAction(android.content.Context context, String packageName) {
        android.app.admin.DevicePolicyManager policies =
                (android.app.admin.DevicePolicyManager) context.getSystemService(android.content.Context.DEVICE_POLICY_SERVICE);
        java.util.List<android.content.ComponentName> admins = policies == null ? null : policies.getActiveAdmins();
        if (admins != null) {
            for (android.content.ComponentName admin : admins) {
                if (admin.getPackageName().equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Opens the system screen of the app's device administrator right, where the user takes it back. */
    public static void startUserAction(Activity activity, String packageName, int requestCode) {
        android.app.admin.DevicePolicyManager policies =
                (android.app.admin.DevicePolicyManager) activity.getSystemService(android.content.Context.DEVICE_POLICY_SERVICE);
        for (android.content.ComponentName admin : policies.getActiveAdmins()) {
            if (admin.getPackageName().equals(packageName)) {
                activity.startActivityForResult(new android.content.Intent(android.app.admin.DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
                        .putExtra(android.app.admin.DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin), requestCode);
                return;
            }
        }
    }
}
