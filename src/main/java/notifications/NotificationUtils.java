package notifications;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/** The app's notifications by id. */
public final class NotificationUtils {
    private NotificationUtils() {
    }

    public static void cancel(int notificationId, Context context) {
        NotificationManagerCompat.from(context).cancel(notificationId);
    }
}
