/*
 * Shows an expired-subscription notification at most once per restricted period. checkMspExpiry is
 * the entry point: it returns early when the config flag is off or the subscription is not
 * restricted. It then either notifies, when the license is invalid, or resets the stored
 * timestamp. The time of the first showing is kept in PinLockoutSettings and serves as the
 * "already shown" marker, so the notice repeats only after a restricted-but-valid check has reset
 * that time to 0.
 */
package app.notifications2;

import android.app.PendingIntent;
import android.content.Context;

import com.lantavia.security.AppConfig;
import com.lantavia.security.PinLockoutSettings;
import com.lantavia.security.receivers.DismissNotificationReceiver;
import com.chilisecurity.security.R;

import org.joda.time.DateTime;

import app.attrs.AppServices;
import app.attrs.MainIntentFactory;
import app.notify.NotificationHelper;
import app.subscription3.SubscriptionManager;

public final class MspExpiryNotifier {

    public static final MspExpiryNotifier instance = new MspExpiryNotifier();

    /**
     * The checks run in order: config flag, then restriction, then license validity; only the
     * restricted cases read or write the stored timestamp.
     */
    public static final void checkMspExpiry(Context context) {
        if (!AppConfig.showExpiredNotification) {
            return;
        }
        SubscriptionManager manager = AppServices.getSubscriptions();
        if (!manager.isRestricted()) {
            return;
        }
        if (manager.isLicenseInvalid()) {
            instance.notifyIfFirstTime(context);
        } else {
            instance.resetExpiryTimer();
        }
    }

    private void resetExpiryTimer() {
        PinLockoutSettings settings = AppServices.getSettings();
        // Writes only when a time is stored, so a value that is already 0 is not rewritten.
        if (AppServices.getSettings().getExpiredNotificationTime() > 0) {
            settings.setExpiredNotificationTime(0L);
        }

    }

    private void notifyIfFirstTime(Context context) {
        PinLockoutSettings settings = AppServices.getSettings();
        long startTimeStamp = settings.getExpiredNotificationTime();
        // Any positive stored time means the notice was already shown; only a reset value of 0
        // lets it show again.
        if (startTimeStamp > 0L) {
            return;
        }
        // The notification is shown first and the current time recorded after, which marks it as
        // shown for every later check.
        this.showExpiredNotification(context);
        DateTime now = DateTime.now();
        settings.setExpiredNotificationTime(now.getMillis());
    }

    private void showExpiredNotification(Context context) {
        // Request code 1000 is also the notification id passed to NotificationHelper.show below.
        PendingIntent activityPendingIntent = PendingIntent.getActivity(context, 1000,
                MainIntentFactory.createMainIntent(context, R.id.navigation_dashboard, -1, "msp"),
                AppConfig.PendingIntentFlags.updateCurrentFlag);
        PendingIntent dismissIntent = DismissNotificationReceiver
                .createPendingIntent(context, "msp", "expired");
        // Posted on the "HIGH_PRIORITY" channel; the dismiss intent carries the same "msp" and
        // "expired" tags as the analytics event below.
        NotificationHelper.show(context, "HIGH_PRIORITY", 1000, context.getString(R.string.app_name_long),
                context.getString(R.string.msp_expired_notification), R.drawable.notification_app_logo,
                R.color.notification_icon_color, true, false, false, activityPendingIntent, dismissIntent);
        AppServices.getAnalyticsTracker().trackEvent("msp", "expired", "shown", false);
    }

    /**
     * The private constructor leaves the static instance field as the only object.
     */
    private MspExpiryNotifier() {

    }

}
