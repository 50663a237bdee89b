/*
 * Decides when to show subscription notifications, using a local-time window from 11:00 up to
 * 16:00. isNotificationWindow tells whether one may be shown now, and nextNotificationTime picks
 * the moment of the next check. Both read Clock.now() into a default-zone Calendar, so they share
 * the same hour boundaries.
 */
package app.subscription3;

import app.attrs.AppServices;

import com.bd.android.connect.login.LoginSession;
import com.bd.android.shared.BDUtils;

import time.Clock;

import java.util.Calendar;
import java.util.Random;

public class NotificationScheduler {

    public static boolean isNotificationWindow() {

        if (!LoginSession.isActive()) {
            return false;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Clock.now());

        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);

        // Pending means notifications are enabled and no last-notified time has been stored yet;
        // once a time is stored, this stays false.
        boolean notificationPending = AppServices.getNotificationSettings().isNotificationEnabled()
                && AppServices.getSubscriptionInfo().getLastNotifiedTime() == null;

        if (currentHour >= 11 && currentHour < 16 && notificationPending) {
            return true;
        }

        return false;
    }

    public static long nextNotificationTime(boolean bForceCurrentDay) {
        // nextInt(5) yields 0..4, so the hour lands in 11..15 and the minute in 0..59; for
        // example, 3 and 42 give 14:42:00, inside the window checked above.
        int rand = new Random().nextInt(5) + 11;
        int minuteRand = new Random().nextInt(60);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Clock.now());
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);

        // Before 11 the slot is today; at 16 or later it is tomorrow; inside the window the flag
        // chooses between one minute from now and a random slot tomorrow.
        if (currentHour < 11) {
            calendar.set(Calendar.HOUR_OF_DAY, rand);
            calendar.set(Calendar.MINUTE, minuteRand);
            calendar.set(Calendar.SECOND, 0);
        } else if (currentHour >= 16) {
            calendar.add(Calendar.DATE, 1);
            calendar.set(Calendar.HOUR_OF_DAY, rand);
            calendar.set(Calendar.MINUTE, minuteRand);
            calendar.set(Calendar.SECOND, 0);
        } else if (bForceCurrentDay) {
            calendar.add(Calendar.MINUTE, 1);
        } else {
            calendar.add(Calendar.DATE, 1);
            calendar.set(Calendar.HOUR_OF_DAY, rand);
            calendar.set(Calendar.MINUTE, minuteRand);
            calendar.set(Calendar.SECOND, 0);
        }

        BDUtils.logDebug("Notifications", "Setting next checkLicense for notifications : " + calendar.getTime().toString());

        return calendar.getTimeInMillis();
    }
}
