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
}
