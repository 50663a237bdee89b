package com.lantavia.evrovio.belbedex.bridge.event_handler

import android.content.Context
import app.evrovio.Logger
import app.evrovio.PluginTag
import app.evrovio.createNotification
import app.evrovio.createPendingIntent
import app.evrovio.getAppLabel
import belbedex.BelbeDexSettingsProvider
import com.lantavia.belbedex.sdk.commands.CHAT_PROTECTION
import com.lantavia.evrovio.belbedex.internal.model.notifications.BelbeDexThreatRaltaNiaIntentPayload
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.BelbeDexSettingsService
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.BelbeDexEventHandler
import com.lantavia.evrovio.model.events.EventContainerModel
import com.lantavia.evrovio.model.notifications.NotificationPayload
import com.lantavia.evrovio.sdk.core.Events
import com.squareup.moshi.Moshi
import inapp.InAppNotificationsManager
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import notifications.EvrovioNotificationsManager

/**
 * Shows the alert of a dangerous link found in a chat: a notification built from the app's chat
 * alert notification settings (title and text by the link's threat, the chat app's category and
 * whether the message was sent or received), offered in the app too. Clean alerts show nothing.
 */
internal class BelbeDexEventHandlerImpl(
    private val context: Context,
    private val moshi: Moshi,
    private val settingsService: BelbeDexSettingsService,
    private val evrovioNotificationsManager: EvrovioNotificationsManager,
    private val inAppNotificationsManager: InAppNotificationsManager,
) : BelbeDexEventHandler {

    private val mutex = Mutex()

    override fun isSupportedEventHandler(): Boolean = true

    override suspend fun processEvent(
        eventId: String,
        eventModelJson: String,
        inForeground: Boolean,
        eventEmitter: (eventMessage: EventContainerModel, isCurrentLogin: Boolean) -> Unit
    ) {
        when (eventId) {
            CHAT_PROTECTION.EVT_CHAT_ALERT::class.java.name -> mutex.withLock {
                handleChatAlert(eventModelJson, eventEmitter)
            }
        }
    }

    override fun isSupportedEvrovioSdkEvent(event: Events): Boolean = event is CHAT_PROTECTION.EVT_CHAT_ALERT

    /**
     * Always throws; this handler works only through processEvent.
     */
    @Throws(IllegalAccessException::class)
    override fun shouldSendEventToApp(event: Events): Boolean =
        throw IllegalAccessException("BelbeDexEventHandler - shouldSendEventToApp - not supported")

    @Throws(IllegalAccessException::class)
    override fun transformEventAndWrapWithEventContainerModel(rawEvent: Events): EventContainerModel =
        throw IllegalAccessException("BelbeDexEventHandler - transformEventAndWrapWithEventContainerModel - not supported")

    private fun handleChatAlert(
        eventModelJson: String,
        eventEmitter: (eventMessage: EventContainerModel, isCurrentLogin: Boolean) -> Unit
    ) {
        try {
            val eventModel = moshi.adapter(EventContainerModel::class.java).fromJson(eventModelJson) ?: return
            val alert = (eventModel.event as CHAT_PROTECTION.EVT_CHAT_ALERT).alert
            if (alert.isClean) return

            val notificationSettings = (settingsService as BelbeDexSettingsProvider).settings.chatAlertNotificationSettings
            if (notificationSettings == null) {
                Logger.debug(PluginTag.className, "BelbeDexEventHandler - no chat alert notification settings")
                return
            }
            val threatUrl = alert.urls.firstOrNull { !it.isClean }
            val statusMessage = threatUrl?.statusMessage
            // One notification per chat app and link: a repeat for the same link replaces it.
            val notificationId = notificationSettings.id + (alert.packageName + (threatUrl?.url ?: "")).hashCode()

            val notificationPayload = NotificationPayload(
                notificationId,
                System.currentTimeMillis().toString(),
                notificationSettings.id.toString(),
                moshi.adapter(BelbeDexThreatRaltaNiaIntentPayload::class.java).toJson(BelbeDexThreatRaltaNiaIntentPayload(alert))
            )
            inAppNotificationsManager.showInAppNotification(notificationPayload, eventEmitter)

            val notification = createNotification(
                context,
                BelbeDexLinkAlertContentHelper.resolveAlertTitle(
                    context, statusMessage, alert.appCategory, getAppLabel(context, alert.packageName), alert.source
                ),
                BelbeDexLinkAlertContentHelper.resolveNotificationContent(context, alert.appCategory, alert.source, statusMessage),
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
        } catch (e: Exception) {
            Logger.error(PluginTag.className, "BelbeDexEventHandler - cannot handle the chat alert", e)
        }
    }
}
