package core;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Small helpers of the app's screens: the activity log's time stamp and closing a notification.
 */
public final class CoreUtils {

    private CoreUtils() {
    }

    /** Now, in the date-time format the activity log (StatsLogger) keeps its events in. */
    public static String getTimestamp() {
        return DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
    }

    public static void dismissNotification(int notificationId, Context context) {
        NotificationManagerCompat.from(context).cancel(notificationId);
    }
}
