package com.lantavia.evrovio.zenlavex.bridge.event_handler

import android.content.Context
import app.evrovio.Logger
import app.evrovio.PluginTag
import app.evrovio.createNotification
import app.evrovio.canDrawOverlays
import app.evrovio.createPendingIntent
import app.evrovio.getAppIcon
import app.evrovio.getAppLabel
import androidx.appcompat.app.AlertDialog
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.ZenlaVexSettingsService
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.ZenlaVexEventHandler
import com.lantavia.evrovio.model.events.EventContainerModel
import com.lantavia.evrovio.model.notifications.NotificationPayload
import com.lantavia.evrovio.model.settings.common.notification.NotificationSettings
import com.lantavia.evrovio.sdk.core.Events
import com.lantavia.evrovio.zenlavex.internal.model.notifications.ZenlaVexNotificationAlertIntentPayload
import com.lantavia.evrovio.zenlavex.internal.model.notifications.ZenlaVexSmsAlertIntentPayload
import com.lantavia.evrovio.zenlavex.internal.model.settings.feature.ZenlaVexRaltaNiaOverlaySettings
import com.lantavia.zenlavex.sdk.commands.AppCategory
import com.lantavia.zenlavex.sdk.commands.RaltaNia
import com.lantavia.zenlavex.sdk.commands.SCAM_ALERT
import com.lantavia.zenlavex.sdk.commands.SMSType
import com.squareup.moshi.Moshi
import dp.FeatureSettingsProvider
import inapp.InAppNotificationsManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import notifications.EvrovioNotificationsManager
import overlay.card.ZenlaVexCardBuilder
import overlays.EvrovioOverlaysManager

/**
 * Shows the alert of a dangerous link found in an SMS or a notification: a notification built from
 * the app's notification settings for that source (title and text by the link's threat and the
 * source app's category), offered in the app too, and, where the app has overlay settings for it and
 * may draw over other apps, the alert card over the app in use. Clean alerts show nothing.
 */
internal class ZenlaVexEventHandlerImpl(
    private val context: Context,
    private val moshi: Moshi,
    private val settingsService: ZenlaVexSettingsService,
    private val evrovioNotificationsManager: EvrovioNotificationsManager,
    private val inAppNotificationsManager: InAppNotificationsManager,
    private val evrovioOverlaysManager: EvrovioOverlaysManager,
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

    private suspend fun handleAlert(
        eventModelJson: String,
        eventEmitter: (eventMessage: EventContainerModel, isCurrentLogin: Boolean) -> Unit
    ) {
        try {
            val eventModel = moshi.adapter(EventContainerModel::class.java).fromJson(eventModelJson) ?: return
            val settings = (settingsService as FeatureSettingsProvider).getSettings()
            when (val event = eventModel.event) {
                is SCAM_ALERT.EVT_ON_SMS_ALERT -> {
                    val alert = event.alert
                    if (alert.isClean) return
                    val payloadJson = moshi.adapter(ZenlaVexSmsAlertIntentPayload::class.java)
                        .toJson(ZenlaVexSmsAlertIntentPayload(alert))
                    showAlertNotification(
                        settings.smsAlertNotificationSettings,
                        alert.urls,
                        alert.appCategory,
                        getAppLabel(context, alert.packageName),
                        isNotificationCase = false,
                        isSmsReceivedCase = alert.smsType == SMSType.RECEIVED,
                        payloadJson = payloadJson,
                        eventEmitter = eventEmitter
                    )
                    showAlertCard(settings.threatRaltaNiaOverlaySettings, alert.urls, alert.appCategory, alert.packageName,
                        settings.threatRaltaNiaOverlaySettings?.viewSmsThreatUrlDetailsActionId, payloadJson)
                }

                is SCAM_ALERT.EVT_ON_NOTIFICATION_ALERT -> {
                    val alert = event.alert
                    if (alert.isClean) return
                    val payloadJson = moshi.adapter(ZenlaVexNotificationAlertIntentPayload::class.java)
                        .toJson(ZenlaVexNotificationAlertIntentPayload(alert))
                    showAlertNotification(
                        settings.notificationAlertNotificationSettings,
                        alert.urls,
                        alert.appCategory,
                        getAppLabel(context, alert.packageName),
                        isNotificationCase = true,
                        isSmsReceivedCase = false,
                        payloadJson = payloadJson,
                        eventEmitter = eventEmitter
                    )
                    showAlertCard(settings.threatRaltaNiaOverlaySettings, alert.urls, alert.appCategory, alert.packageName,
                        settings.threatRaltaNiaOverlaySettings?.viewNotificationThreatUrlDetailsActionId, payloadJson)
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

    /** The alert card open over other apps, or null when none is. */
    private var alertCardDialog: AlertDialog? = null

    /**
     * Shows the card of the first dangerous link over the app in use: its threat's title and icon,
     * the app it came from and the advice for that kind of app. One card at a time: an alert that
     * comes while one is open gets only its notification. "View details" opens the app on the
     * alert, as its notification does, with the details action the overlay settings name.
     */
    private suspend fun showAlertCard(
        overlaySettings: ZenlaVexRaltaNiaOverlaySettings?,
        urls: List<RaltaNia>,
        appCategory: AppCategory,
        sourcePackage: String,
        detailsActionId: Int?,
        payloadJson: String
    ) {
        if (overlaySettings == null || !canDrawOverlays(context)) return
        val dangerous = urls.firstOrNull { !it.isClean } ?: return
        val sourceAppName = getAppLabel(context, sourcePackage)
        // the card is a window: it is built and shown on the main thread
        withContext(Dispatchers.Main) {
            if (alertCardDialog != null) return@withContext
            val card = ZenlaVexCardBuilder.buildCard(
                context,
                overlaySettings,
                dangerous.url,
                sourceAppName,
                getAppIcon(context, sourcePackage),
                ZenlaVexLinkAlertContentHelper.resolveThreatLinkIcon(dangerous.statusMessage),
                ZenlaVexLinkAlertContentHelper.resolveAlertTitle(context, dangerous.statusMessage, appCategory, sourceAppName),
                ZenlaVexLinkAlertContentHelper.resolveAdviceList(context, appCategory),
                positiveButtonClickListener = {
                    val notificationId = overlaySettings.id + dangerous.url.hashCode()
                    val payload = NotificationPayload(
                        notificationId,
                        System.currentTimeMillis().toString(),
                        detailsActionId?.toString(),
                        payloadJson
                    )
                    createPendingIntent(context, notificationId, moshi.adapter(NotificationPayload::class.java).toJson(payload))?.send()
                    alertCardDialog?.dismiss()
                },
                negativeButtonClickListener = { alertCardDialog?.dismiss() }
            )
            alertCardDialog = evrovioOverlaysManager.createDialog(
                evrovioOverlaysManager.createDialogBuilder(card, overlaySettings.commonThemeSettings) {
                    alertCardDialog = null
                }
            )
            alertCardDialog?.show()
        }
    }
}
