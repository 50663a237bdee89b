/*
 * Turns web-protection domain-blocked events into an in-app notification and a system
 * notification, using the domain-blocked settings from the feature settings service. processEvent
 * passes matching events to handleDomainBlockedAction, which runs under a mutex. That method
 * parses the event, drops a repeat of the same domain within one second, and records the new
 * payload. It then builds both notifications in createOrUpdateFentaRelDomainBlockedNotification.
 * Only the last processed payload is kept as shared state, and the mutex guards both reading and
 * updating it.
 */
package com.lantavia.evrovio.fentarel.bridge.event_handler

import android.app.Notification
import android.content.Context
import app.evrovio.Logger
import app.evrovio.PluginTag.className
import app.evrovio.createNotification
import app.evrovio.createPendingIntent
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.FentaRelSettingsService
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.FentaRelEventHandler
import com.lantavia.evrovio.model.events.EventContainerModel
import com.lantavia.evrovio.model.notifications.NotificationPayload
import com.lantavia.evrovio.sdk.core.Events
import com.lantavia.evrovio.fentarel.internal.datasource.feature_settings.InternalFeatureSettingsProvider
import com.lantavia.evrovio.fentarel.internal.model.notifications.FentaRelDomainBlockedNotificationPayload
import com.lantavia.webprotectiondns.sdk.commands.WEB_PROTECTION
import com.squareup.moshi.Moshi
import kotlinx.coroutines.sync.Mutex
import notifications.EvrovioNotificationsManager
import inapp.InAppNotificationsManager

internal class FentaRelEventHandlerImpl(
    private val context: Context,
    private val moshi: Moshi,
    private val settingsService: FentaRelSettingsService,
    private val evrovioNotificationsManager: EvrovioNotificationsManager,
    private val inAppNotificationsManager: InAppNotificationsManager
) : FentaRelEventHandler {

    private val mutex = Mutex()
    /**
     * Written before the notification is built, so an event still counts for duplicate checks when
     * the notification settings are missing.
     */
    private var lastProcessedDomainBlockedPayload: FentaRelDomainBlockedNotificationPayload? = null

    // 1 second
    private val minTimeDifferenceInMillisBetweenEventsProcessing = 1_000L

    /**
     * Status-change events are accepted here, but processEvent acts only on domain-blocked events.
     */
    override fun isSupportedEvrovioSdkEvent(event: Events): Boolean {
        return if (event is WEB_PROTECTION.EVT_DOMAIN_BLOCKED) {
            true
        } else event is WEB_PROTECTION.EVT_ON_STATUS_CHANGE
    }

    /**
     * Both of these methods always throw, so callers must not route events through them.
     */
    @Throws(IllegalAccessException::class)
    override fun shouldSendEventToApp(event: Events): Boolean {
        throw IllegalAccessException("FentaRelEventHandler - shouldSendEventToApp - not supported")
    }

    @Throws(IllegalAccessException::class)
    override fun transformEventAndWrapWithEventContainerModel(event: Events): EventContainerModel {
        throw IllegalAccessException("FentaRelEventHandler - transformEventAndWrapWithEventContainerModel - not supported")
    }

    override fun isSupportedEventHandler(): Boolean {
        return true
    }

    override suspend fun processEvent(
        eventId: String,
        eventModelJson: String,
        inForeground: Boolean,
        eventEmitter: (eventContainerModelJson: EventContainerModel, isAppInForeground: Boolean) -> Unit
    ) {
        // The id is compared with the fully qualified Java class name of EVT_DOMAIN_BLOCKED.
        if (eventId == WEB_PROTECTION.EVT_DOMAIN_BLOCKED::class.java.name) {
            handleDomainBlockedAction(eventModelJson, context, eventEmitter)
        }
    }

    private fun createOrUpdateFentaRelDomainBlockedNotification(
        context: Context,
        notificationPayload: FentaRelDomainBlockedNotificationPayload,
        uiEventEmitter: (EventContainerModel, Boolean) -> Unit
    ): Pair<Notification, Int>? {
        // This cast throws if the service does not also implement InternalFeatureSettingsProvider.
        // The exception reaches the catch in handleDomainBlockedAction, where it is logged.
        val domainBlockedNotificationSettings = (settingsService as InternalFeatureSettingsProvider)
            .getSettings().domainBlockedNotificationSettings

        if (domainBlockedNotificationSettings == null) {
            Logger.warn("$className createOrUpdateFentaRelDomainBlockedNotification", "failed - notification settings not available")
            return null
        }

        val json = moshi.adapter(FentaRelDomainBlockedNotificationPayload::class.java).toJson(
            notificationPayload)

        val notificationModel = NotificationPayload(
            notificationId = domainBlockedNotificationSettings.id,
            creationTimestamp = System.currentTimeMillis().toString(),
            jsonData = json,
        )

        val notificationModelJson = moshi.adapter(NotificationPayload::class.java).toJson(notificationModel)

        // Notify the app in-foreground
        inAppNotificationsManager.showInAppNotification(notificationModel, uiEventEmitter)

        // Generate the push notification
        val title = domainBlockedNotificationSettings.title
        // The configured message is a format string that takes the domain as its argument. For
        // example, "%s blocked" with example.com gives "example.com blocked".
        val body = String.format(domainBlockedNotificationSettings.message, notificationPayload.domain)
        val pendingIntent = createPendingIntent(context, 100, notificationModelJson)
        val notification = createNotification(
            context,
            title,
            body,
            domainBlockedNotificationSettings.iconResName,
            domainBlockedNotificationSettings.iconResDefType,
            domainBlockedNotificationSettings.channelSettings,
            pendingIntent,
            5,
            1
        )

        // Every domain-blocked notification uses the same id from the settings.
        return if (notification != null) {
            notification to domainBlockedNotificationSettings.id
        } else null
    }

    private suspend fun handleDomainBlockedAction(
        eventModelJson: String,
        context: Context,
        uiEventEmitter: (EventContainerModel, Boolean) -> Unit
    ) {
        // The lock is taken before the try so that the finally block always releases it, including
        // after the early returns inside the try.
        mutex.lock()

        try {
            val eventContainer =
                moshi.adapter(EventContainerModel::class.java).fromJson(eventModelJson) ?: return
            // Any other event type makes this cast throw, and the error is caught and logged
            // below.
            val domainBlockedEvent = eventContainer.event as WEB_PROTECTION.EVT_DOMAIN_BLOCKED

            if (!shouldProcessNewDomainBlockedEvent(domainBlockedEvent)) {

                Logger.debug("$className handleFentaRelDomainBlockedAction", "skipping handling duplicate event: $eventModelJson")
                return
            }

            val notificationPayload = FentaRelDomainBlockedNotificationPayload(
                domainBlockedEvent.domain,
                domainBlockedEvent.threats,
                System.currentTimeMillis()
            )

            // remember the last event, to be able to check for duplicate events
            lastProcessedDomainBlockedPayload = notificationPayload

            // A null result, from missing settings or a failed build, ends handling without
            // showing a system notification.
            val notificationWithId = createOrUpdateFentaRelDomainBlockedNotification(
                context,
                notificationPayload,
                uiEventEmitter
            ) ?: return

            evrovioNotificationsManager.showNotification(context, notificationWithId.first, notificationWithId.second)
        } catch (error: Throwable) {
            Logger.error("$className handleFentaRelDomainBlockedAction", "failed", error)
        } finally {
            mutex.unlock()
        }
    }

    /**
     * Repeats are timed from the last processed payload, not the last skipped one. If the last
     * example.com event ran at 1000 ms, a new one at 1800 ms is skipped (800 <= 1000). A new one
     * at 2001 ms is processed (1001 > 1000). A different domain is always processed.
     */
    private fun shouldProcessNewDomainBlockedEvent(event: WEB_PROTECTION.EVT_DOMAIN_BLOCKED): Boolean {
        val lastPayloadDomainCopy = lastProcessedDomainBlockedPayload
        if (lastPayloadDomainCopy != null && lastPayloadDomainCopy.domain == event.domain) {
            val now = System.currentTimeMillis()
            val shouldSkipEvent = (now - (lastProcessedDomainBlockedPayload?.timestamp
                ?: Long.MAX_VALUE)) <= minTimeDifferenceInMillisBetweenEventsProcessing
            if (shouldSkipEvent) {
                return false
            }
        }

        return true
    }
}
