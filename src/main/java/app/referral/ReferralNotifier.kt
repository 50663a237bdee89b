/*
 * Shows, replaces and cancels a single referral notification, in either an "available" or an
 * "activated" state. Both public notify calls pass their state string to showNotification. That
 * method picks the title and text resources, builds a tap intent and a dismiss intent, posts
 * through NotificationHelper, then records a "shown" analytics event. checkAutoDismiss cancels the
 * same notification ID, sending an auto_dismiss event only when it can see the notification is
 * still on screen.
 */
package app.referral

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.lantavia.security.AppConfig
import com.lantavia.security.ec.AnalyticsTracker
import com.lantavia.security.receivers.DismissNotificationReceiver
import com.chilisecurity.security.R
import java.util.AbstractMap
import app.attrs.MainIntentFactory
import notifications.NotificationUtils
import app.notify.NotificationHelper

/**
 * Shows and dismisses the referral program notification.
 * Two states, each with its own title and content:
 * - "available"
 * - "activated"
 * Tapping opens the More page at the feature_share item.
 */
object ReferralNotifier {

    /**
     * One ID for both states, so a later notify replaces the earlier notification instead of
     * adding a second one. It is also the request code of the tap PendingIntent.
     */
    private const val ID_REFERRAL = 1007

    fun notifyActivated(context: Context, freeReferralCode: String?) {
        showNotification(context, "activated", freeReferralCode)
    }

    fun notifyAvailable(context: Context, freeReferralCode: String?) {
        showNotification(context, "available", freeReferralCode)
    }

    /**
     * If the notification is still shown, sends the auto_dismiss analytics event.
     * The notification is cancelled in any case.
     */
    fun checkAutoDismiss(context: Context) {
        // NotificationManager.activeNotifications exists only from API 23, so older devices skip
        // the event but still reach the cancel below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The `== true` turns a null array into false, so a null result sends no event.
            val isActive = manager.activeNotifications?.any { it.id == ID_REFERRAL } == true
            if (isActive) {
                AnalyticsTracker.getInstance().trackEvent("referral", null, "auto_dismiss", false)
            }
        }
        NotificationUtils.cancel(ID_REFERRAL, context)
    }

    private fun showNotification(context: Context, status: String, freeReferralCode: String?) {
        val isAvailable = status == "available"
        val titleRes: Int
        val contentRes: Int

        if (isAvailable) {
            titleRes = R.string.referral_title
            contentRes = R.string.referral_notification_start_content
        } else if (status == "activated") {
            titleRes = R.string.referral_notification_activated_title
            contentRes = R.string.referral_notification_activated_content
        } else {
            titleRes = 0
            contentRes = 0
        }

        // Tap opens the More page at the feature_share item
        val intent: Intent = MainIntentFactory.createMainIntent(
            context,
            R.id.navigation_more,
            R.id.feature_share,
            status // "available" or "activated"
        )

        // The dismiss intent carries the same status and campaign entry as the shown event, and
        // freeReferralCode may be null.
        val dismissPendingIntent = DismissNotificationReceiver.createPendingIntent(
            context,
            "referral",
            status,
            AbstractMap.SimpleImmutableEntry("campaign", freeReferralCode)
        )

        // The same request code is used for both states, so each call reuses one PendingIntent,
        // and the flags from AppConfig decide how its intent is updated.
        val contentPendingIntent = PendingIntent.getActivity(
            context, ID_REFERRAL, intent, AppConfig.PendingIntentFlags.updateCurrentFlag
        )

        NotificationHelper.show(
            context,
            "HIGH_PRIORITY",
            ID_REFERRAL,
            context.getString(titleRes),
            context.getString(contentRes),
            R.drawable.notification_app_logo,
            R.color.notification_icon_color,
            true,
            false,
            false,
            contentPendingIntent,
            dismissPendingIntent
        )

        // Sent after show, tagged with the state and the same campaign entry as the dismiss
        // intent.
        AnalyticsTracker.getInstance().trackEvent(
            "referral",
            status,
            "shown",
            true,
            AbstractMap.SimpleImmutableEntry("campaign", freeReferralCode)
        )
    }
}
