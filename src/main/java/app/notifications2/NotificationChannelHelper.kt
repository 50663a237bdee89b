/*
 * Keeps the system's Android notification channels in step with the app's stored settings and its
 * remote config. The sync path reads the system's global switch and per-channel importance, stores
 * them in settings, and sends an analytics event for each value that changed. Channel creation
 * registers a fixed set of channels in one call. The query helpers scan the system channel list by
 * id. A remote-config integer picks both the importance and the id of the offers channel, and the
 * offers-id lookup must apply the same mapping so notifications are posted to the channel that was
 * created.
 */
package app.notifications2

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.IntentFilter
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import app.attrs.AppServices
import app.attrs.RemoteConfig
import app.notifications.ProtectionStatusReport
import app.notify.NotificationHelper
import com.bd.android.shared.BDUtils
import com.lantavia.security.BDApplication
import com.lantavia.security.notifications.ChannelOffChecker
import com.chilisecurity.security.R

object NotificationChannelHelper {
    /**
     * Synchronize the system notification settings to the app settings and report the changes.
     */
    fun syncNotificationSettings(context: Context) {
        // Read before the overwrite below so the stored value can be compared with the system's
        // value. Both use 1 for on and 0 for off.
        val prevShowNotifications: Int = AppServices.getSettings().getShowNotificationsState()
        val hasShowNotifications = if (NotificationManagerCompat.from(context).areNotificationsEnabled()) 1 else 0
        AppServices.getSettings().setShowNotificationsState(hasShowNotifications)

        if (hasShowNotifications != 0) {
            // Any stored value other than 1 counts as a change. For example, a stored 0 is
            // reported as on with old value off.
            if (prevShowNotifications != 1) {
                AppServices.getAnalyticsTracker().trackSetting(
                    "notifications",
                    "global_notifications",
                    ProtectionStatusReport.intToOnOff(1),
                    ProtectionStatusReport.intToOnOff(prevShowNotifications)
                )
            }
            // Channels exist only from API 26, so older devices skip the per-channel pass.
            if (Build.VERSION.SDK_INT >= 26) {
                val notificationManager = NotificationManagerCompat.from(context)
                val channels = notificationManager.notificationChannels
                for (chan in channels) {
                    if (chan == null) {
                        continue
                    }
                    // Stored importance is compared with the live value and then replaced. For
                    // example, stored 3 and live 2 on channel SECURITY tracks key "id_SECURITY"
                    // with new "2" and old "3".
                    val prevImportance: Int = AppServices.getSettings().getChannelImportance(chan.id)
                    val importance: Int = chan.importance
                    AppServices.getSettings().setChannelImportance(chan.id, importance)
                    if (prevImportance != importance) {
                        AppServices.getAnalyticsTracker().trackSetting(
                            "notifications",
                            "id_" + chan.id,
                            importance.toString(),
                            prevImportance.toString()
                        )
                    }
                    BDUtils.logDebug(NotificationHelper.TAG, "channel=" + chan.id + " hasImportance=" + chan.importance)
                }
            }
            // Only the enabled path marks settings as synced. When notifications are off,
            // per-channel importances are neither stored nor reported.
            AppServices.getSettings().markNotificationSettingsSynced()
            return
        }
        // Reports the switch to off unless the stored value was already 0.
        if (prevShowNotifications != 0) {
            AppServices.getAnalyticsTracker().trackSetting(
                "notifications",
                "global_notifications",
                ProtectionStatusReport.intToOnOff(0),
                ProtectionStatusReport.intToOnOff(prevShowNotifications)
            )
        }
        BDUtils.logDebug(NotificationHelper.TAG, "The general Show notifications switch is OFF.")
    }

    fun createNotificationChannels(context: Context) {
        // All seven channels are collected and registered in a single system call. Re-creating a
        // channel that already exists does not override an importance the user has changed.
        val notificationChannels: MutableList<NotificationChannel> = ArrayList<NotificationChannel>()
        val appStateNotifCh = NotificationChannel(
            "APP_STATE",
            context.getString(R.string.notif_cat_app_state),
            NotificationManagerCompat.IMPORTANCE_DEFAULT
        )
        appStateNotifCh.setDescription(context.getString(R.string.notif_cat_app_state_desc))
        notificationChannels.add(appStateNotifCh)
        val highPrioirtyNotifCh = NotificationChannel(
            "HIGH_PRIORITY",
            context.getString(R.string.notif_cat_high_priority),
            NotificationManagerCompat.IMPORTANCE_HIGH
        )
        highPrioirtyNotifCh.setDescription(context.getString(R.string.notif_cat_high_priority_desc))
        notificationChannels.add(highPrioirtyNotifCh)
        val securityNotifCh = NotificationChannel(
            "SECURITY",
            context.getString(R.string.notif_cat_security),
            NotificationManagerCompat.IMPORTANCE_LOW
        )
        securityNotifCh.setDescription(context.getString(R.string.notif_cat_security_desc))
        notificationChannels.add(securityNotifCh)
        val privacyCh = NotificationChannel(
            "PRIVACY",
            context.getString(R.string.notif_cat_privacy),
            NotificationManagerCompat.IMPORTANCE_LOW
        )
        privacyCh.setDescription(context.getString(R.string.notif_cat_privacy_desc))
        notificationChannels.add(privacyCh)
        // An importance of 2 is the platform's IMPORTANCE_LOW.
        val featureActivationCh = NotificationChannel(
            "FEATURE_ACTIVATION", context.getString(R.string.notif_cat_feature_activation),
            2
        )
        featureActivationCh.enableLights(true)
        featureActivationCh.setLightColor(-65536)
        featureActivationCh.setDescription(context.getString(R.string.notif_cat_feature_activation_desc))
        notificationChannels.add(featureActivationCh)
        val offersCh = NotificationChannel(
            "OFFERS",
            context.getString(R.string.notif_cat_offers),
            NotificationManagerCompat.IMPORTANCE_LOW
        )
        offersCh.enableLights(true)
        offersCh.setLightColor(-65536)
        offersCh.setDescription(context.getString(R.string.notif_cat_offers_desc))
        notificationChannels.add(offersCh)
        val serviceCh = NotificationChannel(
            "FGND_SERVICES", context.getString(R.string.notif_cat_foreground_services),
            NotificationManagerCompat.IMPORTANCE_LOW
        ).apply {
            // The description resource holds an {app_name_long} placeholder, which is filled with
            // the app's long name here.
            description = context.getString(R.string.notif_cat_foreground_services_desc).replace(
                "{app_name_long}",
                context.getString(R.string.app_name_long)
            )
            // Hides the launcher badge for this channel.
            setShowBadge(false)
        }
        notificationChannels.add(serviceCh)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannels(notificationChannels)
    }

    // Returns -1000 (unspecified importance) when the channel is not found.
    fun getChannelImportance(channelId: String): Int {
        // There are no channels before API 26, so this returns the same sentinel as the not-found
        // case.
        if (Build.VERSION.SDK_INT < 26) {
            return -1000
        }
        // Linear scan of the system channel list. The first channel whose id matches supplies the
        // result, and null entries are skipped.
        for (channel in NotificationManagerCompat.from(BDApplication.instance.getApplicationContext()).notificationChannels) {
            if (channel == null || channel.id != channelId) {
                continue
            }
            return channel.importance
        }
        return -1000
    }

    fun isChannelEnabled(channelId: String): Boolean {
        // When the global switch is off, no channel counts as enabled, whatever its own
        // importance.
        if (!NotificationManagerCompat.from(BDApplication.instance.getApplicationContext()).areNotificationsEnabled()) {
            return false
        }
        if (Build.VERSION.SDK_INT < 26) {
            // Without channels, the global switch alone decides.
            return true
        }
        for (chan in NotificationManagerCompat.from(BDApplication.instance.getApplicationContext()).notificationChannels) {
            if (chan == null || chan.id != channelId) {
                continue
            }
            // An importance of 0 means the user blocked the channel.
            return if (chan.importance == 0) false else true
        }
        // An id the system does not know counts as enabled.
        return true
    }

    fun registerChannelBlockReceiver(context: Context) {
        val filter = IntentFilter("android.app.action.NOTIFICATION_CHANNEL_BLOCK_STATE_CHANGED")
        // A new ChannelOffChecker instance is registered on each call, using the given context's
        // lifetime.
        context.registerReceiver(ChannelOffChecker(), filter)
    }

    fun updateOffersChannel(context: Context) {
        // The remote value is used twice: as the channel importance and to choose the id.
        // IMPORTANCE_DEFAULT (3) maps to OFFERS_HIGH, and any other value maps to OFFERS.
        val bmsUpsellImportance = RemoteConfig.getInstance().getInt("bms_upsell_notifications_importance")
        val channelId: String
        channelId = when (bmsUpsellImportance) {
            NotificationManager.IMPORTANCE_DEFAULT -> "OFFERS_HIGH"
            else -> "OFFERS"
        }
        val offersCh = NotificationChannel(
            channelId,
            context.getString(R.string.notif_cat_offers),
            bmsUpsellImportance
        )
        offersCh.enableLights(true)
        offersCh.setLightColor(-65536)
        offersCh.setDescription(context.getString(R.string.notif_cat_offers_desc))

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Only one offers variant is kept. If the other variant exists, it is deleted and this one
        // is created. Otherwise the channel is created only when it is missing, so an existing
        // channel keeps its importance. Example: the config gives 3 and OFFERS exists, so OFFERS
        // is deleted and OFFERS_HIGH is created with importance 3.
        if (channelId == "OFFERS") {
            if(notificationManager.getNotificationChannel("OFFERS_HIGH") != null){
                notificationManager.deleteNotificationChannel("OFFERS_HIGH")
                notificationManager.createNotificationChannel(offersCh)
            } else if (notificationManager.getNotificationChannel("OFFERS") == null) {
                notificationManager.createNotificationChannel(offersCh)
            }
        } else if (channelId == "OFFERS_HIGH") {
            if(notificationManager.getNotificationChannel("OFFERS") != null){
                notificationManager.deleteNotificationChannel("OFFERS")
                notificationManager.createNotificationChannel(offersCh)
            } else if (notificationManager.getNotificationChannel("OFFERS_HIGH") == null) {
                notificationManager.createNotificationChannel(offersCh)
            }
        }
    }

    fun getOffersChannelId(): String {
        // Uses the same mapping as updateOffersChannel. If the two diverge, notifications would
        // target a channel that was never created.
        val bmsUpsellImportance = RemoteConfig.getInstance().getInt("bms_upsell_notifications_importance")
        return when (bmsUpsellImportance) {
            NotificationManager.IMPORTANCE_DEFAULT -> "OFFERS_HIGH"
            else -> "OFFERS"
        }
    }
}
