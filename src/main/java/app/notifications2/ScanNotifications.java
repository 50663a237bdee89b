/*
 * Posts the malware-scan notifications through NotificationHelper. A progress notice uses id 1200,
 * the scan result uses 1201, and a notice about an app installed without internet uses 1202. Each
 * method builds a PendingIntent to the main screen with its own source tag, using the notification
 * id as the request code. showScanFinished first cancels the progress notice, then forwards the
 * scan extras, so the finished notice opens the results screen with the scan data.
 */
package app.notifications2;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lantavia.security.AppConfig;
import com.lantavia.security.ec.AnalyticsTracker;
import com.lantavia.security.receivers.DismissNotificationReceiver;
import com.chilisecurity.security.R;

import java.util.AbstractMap;

import app.attrs.MainIntentFactory;
import common.Preconditions;
import app.common.ScanNotifier;
import app.notify.NotificationHelper;

public final class ScanNotifications implements ScanNotifier {

    @Override
    public void showScanProgress(Context context, int total) {
        // Clamps the total to at least 1, so a total of 0 or below still gives a positive progress
        // value and text; for example, 0 becomes 1.
        int nonZeroTotal = Math.max(total, 1);

        Intent activityIntent = MainIntentFactory.createMainIntent(context, R.id.navigation_malware, -1, "scan_in_progress_notif");
        // Marks the launch as coming from a notification, the same flag used for the finished-scan
        // intent.
        activityIntent.putExtra("START_FROM_NOTIFICATION", true);
        PendingIntent progressActivityIntent = PendingIntent.getActivity(context, 1200, activityIntent, AppConfig.PendingIntentFlags.updateCurrentFlag);

        // Passes the progress values 100 and nonZeroTotal under id 1200, the same id that
        // showScanFinished cancels.
        NotificationHelper.showWithProgress(context, "SECURITY", 1200, context.getString(R.string.app_name_long), context.getString(R.string.notification_scan_in_progress), context.getString(R.string.notification_scan_progress, nonZeroTotal), R.drawable.notification_app_logo, R.color.notification_icon_color, false, progressActivityIntent, 100, nonZeroTotal, false);
    }

    @Override
    public void showScanFinished(Context context, Intent extras) {
        // Cancelling comes first, so the progress notice is removed even when the method returns
        // early for missing extras.
        Preconditions.cancelNotification(1200, context);

        String messageText = extras.getStringExtra("text_result_scan");
        // Both the result text and the scan status must be present; if either extra is missing, no
        // result notification is shown.
        if (messageText == null) {
            return;
        }
        String scanStatus = extras.getStringExtra("scan_status");
        if (scanStatus == null) {
            return;
        }

        Intent scanResultsIntent = MainIntentFactory.createMainIntent(context, R.id.navigation_malware, -1, "scan_finished_notif");
        scanResultsIntent.putExtra("START_FROM_NOTIFICATION", true);
        // Copies every extra from the incoming intent, so the results screen receives the same
        // scan data.
        scanResultsIntent.putExtras(extras);
        PendingIntent scanResultsPendingIntent = PendingIntent.getActivity(context, 1201, scanResultsIntent, AppConfig.PendingIntentFlags.updateCurrentFlag);

        // The dismiss intent and the analytics event both carry scan_status, so dismissals and
        // showings can be matched to the scan result.
        PendingIntent scanResultsDismissIntent = DismissNotificationReceiver.createPendingIntent(context, "malware_scanner", "scan_finished", new AbstractMap.SimpleImmutableEntry<>("scan_status", scanStatus));

        NotificationHelper.show(context, "SECURITY", 1201, context.getString(R.string.app_name_long), messageText, R.drawable.notification_app_logo, R.color.notification_icon_color, true, false, false, scanResultsPendingIntent, scanResultsDismissIntent);
        AnalyticsTracker.getInstance().trackEvent("malware_scanner", "scan_finished", "shown", false, new AbstractMap.SimpleImmutableEntry<>("scan_status", scanStatus));
    }

    @Override
    public void showAppInstalledNoInternet(Context context) {
        // Request code 1202 is also the notification id used for this notice.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1202, MainIntentFactory.createMainIntent(context, R.id.navigation_dashboard, -1, "app_installed_no_internet_notif"), AppConfig.PendingIntentFlags.updateCurrentFlag);
        PendingIntent deleteIntent = DismissNotificationReceiver.createPendingIntent(context, "malware_scanner", "app_installed_no_internet_notification");
        NotificationHelper.show(context, "SECURITY", 1202, context.getString(R.string.app_name_long), context.getString(R.string.app_installed_with_no_internet), R.drawable.notification_app_logo, R.color.notification_icon_color, true, false, false, pendingIntent, deleteIntent);
        AnalyticsTracker.getInstance().trackEvent("malware_scanner", "app_installed_no_internet_notification", "shown", false);
    }

}
