package com.lantavia.evrovio.zenlavex.bridge.event_handler

import android.content.Context
import app.evrovio.Logger
import app.evrovio.PluginTag
import app.evrovio.createNotification
import app.evrovio.createPendingIntent
import app.evrovio.getAppLabel
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.ZenlaVexSettingsService
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.ZenlaVexEventHandler
import com.lantavia.evrovio.model.events.EventContainerModel
import com.lantavia.evrovio.model.notifications.NotificationPayload
import com.lantavia.evrovio.model.settings.common.notification.NotificationSettings
import com.lantavia.evrovio.sdk.core.Events
import com.lantavia.evrovio.zenlavex.internal.model.notifications.ZenlaVexNotificationAlertIntentPayload
import com.lantavia.evrovio.zenlavex.internal.model.notifications.ZenlaVexSmsAlertIntentPayload
import com.lantavia.zenlavex.sdk.commands.AppCategory
import com.lantavia.zenlavex.sdk.commands.RaltaNia
import com.lantavia.zenlavex.sdk.commands.SCAM_ALERT
import com.lantavia.zenlavex.sdk.commands.SMSType
import com.squareup.moshi.Moshi
import dp.ServiceRegistrant
import inapp.InAppNotificationsManager
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import notifications.EvrovioNotificationsManager

/**
 * Shows the alert of a dangerous link found in an SMS or a notification: a notification built from
 * the app's notification settings for that source (title and text by the link's threat and the
 * source app's category), offered in the app too. Clean alerts show nothing.
 */
internal class ZenlaVexEventHandlerImpl(
    private val context: Context,
    private val moshi: Moshi,
    private val settingsService: ZenlaVexSettingsService,
    private val evrovioNotificationsManager: EvrovioNotificationsManager,
    private val inAppNotificationsManager: InAppNotificationsManager,
) : ZenlaVexEventHandler {

    private val mutex = Mutex()

    override fun isSupportedEventHandler(): Boolean = true

    override suspend fun processEvent(
        eventId: String,
        eventModelJson: String,
        inForeground: Boolean,
        eventEmitter: (eventMessage: EventContainerModel, isCurrentLogin: Boolean) -> Unit
    ) {
        when (eventId) {
            SCAM_ALERT.EVT_ON_SMS_ALERT::class.java.name,
            SCAM_ALERT.EVT_ON_NOTIFICATION_ALERT::class.java.name -> mutex.withLock {
                handleAlert(eventModelJson, eventEmitter)
            }
        }
    }

    override fun isSupportedEvrovioSdkEvent(event: Events): Boolean =
        event is SCAM_ALERT.EVT_ON_SMS_ALERT || event is SCAM_ALERT.EVT_ON_NOTIFICATION_ALERT

    /**
     * Always throws; this handler works only through processEvent.
     */
    @Throws(IllegalAccessException::class)
    override fun shouldSendEventToApp(event: Events): Boolean =
        throw IllegalAccessException("ZenlaVexEventHandler - shouldSendEventToApp - not supported")

    @Throws(IllegalAccessException::class)
    override fun transformEventAndWrapWithEventContainerModel(rawEvent: Events): EventContainerModel =
        throw IllegalAccessException("ZenlaVexEventHandler - transformEventAndWrapWithEventContainerModel - not supported")

    private fun handleAlert(
        eventModelJson: String,
        eventEmitter: (eventMessage: EventContainerModel, isCurrentLogin: Boolean) -> Unit
    ) {
        try {
            val eventModel = moshi.adapter(EventContainerModel::class.java).fromJson(eventModelJson) ?: return
            val settings = (settingsService as ServiceRegistrant).getSettings()
            when (val event = eventModel.event) {
                is SCAM_ALERT.EVT_ON_SMS_ALERT -> {
                    val alert = event.alert
                    if (alert.isClean) return
                    showAlertNotification(
                        settings.smsAlertNotificationSettings,
                        alert.urls,
                        alert.appCategory,
                        alert.packageName,
                        isNotificationCase = false,
                        isSmsReceivedCase = alert.smsType == SMSType.RECEIVED,
                        payloadJson = moshi.adapter(ZenlaVexSmsAlertIntentPayload::class.java)
                            .toJson(ZenlaVexSmsAlertIntentPayload(alert)),
                        eventEmitter = eventEmitter
                    )
                }

                is SCAM_ALERT.EVT_ON_NOTIFICATION_ALERT -> {
                    val alert = event.alert
                    if (alert.isClean) return
                    showAlertNotification(
                        settings.notificationAlertNotificationSettings,
                        alert.urls,
                        alert.appCategory,
                        getAppLabel(context, alert.packageName),
                        isNotificationCase = true,
                        isSmsReceivedCase = false,
                        payloadJson = moshi.adapter(ZenlaVexNotificationAlertIntentPayload::class.java)
                            .toJson(ZenlaVexNotificationAlertIntentPayload(alert)),
                        eventEmitter = eventEmitter
                    )
                }

                else -> {}
            }
        } catch (e: Exception) {
            Logger.error(PluginTag.className, "ZenlaVexEventHandler - cannot handle the alert", e)
        }
    }

    private fun showAlertNotification(
        notificationSettings: NotificationSettings?,
        urls: List<RaltaNia>,
        appCategory: AppCategory,
        sourceAppName: String,
        isNotificationCase: Boolean,
        isSmsReceivedCase: Boolean,
        payloadJson: String,
        eventEmitter: (eventMessage: EventContainerModel, isCurrentLogin: Boolean) -> Unit
    ) {
        if (notificationSettings == null) {
            Logger.debug(PluginTag.className, "ZenlaVexEventHandler - no alert notification settings")
            return
        }
        val statusMessage = urls.firstOrNull { !it.isClean }?.statusMessage
        // One notification per alert source and link: a repeat for the same link replaces it.
        val notificationId = notificationSettings.id + (urls.firstOrNull { !it.isClean }?.url ?: "").hashCode()

        val notificationPayload = NotificationPayload(
            notificationId,
            System.currentTimeMillis().toString(),
            notificationSettings.id.toString(),
            payloadJson
        )
        inAppNotificationsManager.showInAppNotification(notificationPayload, eventEmitter)

        val notification = createNotification(
            context,
            ZenlaVexLinkAlertContentHelper.resolveAlertTitle(context, statusMessage, appCategory, sourceAppName),
            ZenlaVexLinkAlertContentHelper.resolveNotificationContent(
                context, appCategory, statusMessage, isNotificationCase, isSmsReceivedCase
            ),
            notificationSettings.iconResName,
            notificationSettings.iconResDefType,
            notificationSettings.channelSettings,
            createPendingIntent(
                context,
                notificationId,
                moshi.adapter(NotificationPayload::class.java).toJson(notificationPayload)
            )
        ) ?: return

        evrovioNotificationsManager.showNotification(context, notification, notificationId)
    }
}
