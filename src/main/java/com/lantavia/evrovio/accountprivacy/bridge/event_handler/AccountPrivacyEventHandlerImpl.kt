/*
 * Turns periodic account privacy check completed events into an in-app notification and a system
 * notification. processEvent matches the event id against the event class name and then calls
 * handleOnScanCompletedAction. That method runs under a mutex, drops events that arrive within one
 * second of the last processed one, parses the JSON into an EventContainerModel and builds the
 * notification from either the leak or the safe settings in the settings service. The two
 * app-facing interface methods always throw, so callers must not send events to the app through
 * this handler.
 */
package com.lantavia.evrovio.accountprivacy.bridge.event_handler

import android.app.Notification
import android.content.Context
import com.lantavia.accountprivacy.sdk.commands.ACCOUNT_PRIVACY
import com.lantavia.evrovio.accountprivacy.internal.datasource.feature_settings.InternalFeatureSettingsProvider
import com.lantavia.evrovio.accountprivacy.internal.model.notifications.AccountPrivacyScanNotificationPayload
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.AccountPrivacySettingsService
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.AccountPrivacyEventHandler
import com.lantavia.evrovio.model.events.EventContainerModel
import com.lantavia.evrovio.model.notifications.NotificationPayload
import com.lantavia.evrovio.sdk.core.Events
import app.evrovio.Logger
import app.evrovio.createNotification
import app.evrovio.createPendingIntent
import app.evrovio.PluginTag
import notifications.EvrovioNotificationsManager
import inapp.InAppNotificationsManager
import com.squareup.moshi.Moshi
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class AccountPrivacyEventHandlerImpl(
    private val context: Context,
    private val moshi: Moshi,
    private val settingsService: AccountPrivacySettingsService,
    private val evrovioNotificationsManager: EvrovioNotificationsManager,
    private val inAppNotificationsManager: InAppNotificationsManager,
) : AccountPrivacyEventHandler {
    override fun isSupportedEventHandler(): Boolean {
        return true
    }

    override fun isSupportedEvrovioSdkEvent(event: Events): Boolean {
        return event is ACCOUNT_PRIVACY.EVT_ON_PERIODIC_CHECK_COMPLETED
    }

    @Throws(IllegalAccessException::class)
    override fun shouldSendEventToApp(event: Events): Boolean {
        throw IllegalAccessException("AccountPrivacyEventHandler - shouldSendEventToApp - not supported")
    }

    @Throws(IllegalAccessException::class)
    override fun transformEventAndWrapWithEventContainerModel(event: Events): EventContainerModel {
        throw IllegalAccessException("AccountPrivacyEventHandler - transformEventAndWrapWithEventContainerModel - not supported")
    }

    private val mutex: Mutex = Mutex()
    /**
     * Null until the first event passes the check. Only handleOnScanCompletedAction reads or
     * writes it, and it does so while holding the mutex.
     */
    private var lastProcessedEventTimestamp: Long? = null
    /**
     * The difference must be strictly greater than this. For example, events at 1000 ms and 2000
     * ms differ by exactly 1000, so the second one is skipped.
     */
    private val minTimeDifferenceInMillisBetweenEventsProcessing = 1000L

    // Events arriving within the minimum time difference of the last processed one are treated as duplicates.
    private fun shouldProcessNewEvent(): Boolean {
        if (lastProcessedEventTimestamp != null) {
            // If the clock has moved back since the last event, the difference is negative and the
            // event is skipped.
            val timeDifferenceInMillis =
                System.currentTimeMillis() - (lastProcessedEventTimestamp ?: Long.MAX_VALUE)
            if (timeDifferenceInMillis > minTimeDifferenceInMillisBetweenEventsProcessing) {
                return true
            }
            return false
        }
        return true
    }

    private suspend fun handleOnScanCompletedAction(
        eventModelJson: String,
        context: Context,
        eventEmitter: (eventContainerModel: EventContainerModel, forceNetworkUpdate: Boolean) -> Unit,
    ) {
        // The lock makes the timestamp check and the update below one step, so two events arriving
        // together cannot both pass the check.
        mutex.withLock {
            try {
                if (!shouldProcessNewEvent()) {
                    Logger.debug(
                        PluginTag.className + " handleOnScanCompletedAction",
                        "skipping handling duplicate event: $eventModelJson"
                    )
                    // This is a non-local return out of the inline withLock lambda. It ends the
                    // whole function, and withLock still releases the lock.
                    return
                }

                // The timestamp is set before parsing, so an event that later fails to parse or
                // has no settings still starts a new one-second window.
                lastProcessedEventTimestamp = System.currentTimeMillis()

                val eventContainerModel =
                    moshi.adapter(EventContainerModel::class.java).fromJson(eventModelJson)
                        ?: return
                val pair = createOrUpdateScanCompletedNotification(
                    context,
                    (eventContainerModel.event as ACCOUNT_PRIVACY.EVT_ON_PERIODIC_CHECK_COMPLETED).newLeaksFound,
                    eventEmitter
                ) ?: return
                evrovioNotificationsManager.showNotification(
                    context,
                    pair.first,
                    pair.second,
                )
            } catch (e: Throwable) {
                // Every failure ends here and is logged; none reaches the caller of processEvent.
                Logger.error(PluginTag.className + " handleOnScanCompletedAction", "failed", e)
            }
        }
    }

    private fun createOrUpdateScanCompletedNotification(
        context: Context,
        newLeaksFound: Boolean,
        eventEmitter: (eventContainerModel: EventContainerModel, forceNetworkUpdate: Boolean) -> Unit,
    ): Pair<Notification, Int>? {
        // The service must also implement InternalFeatureSettingsProvider, as
        // AccountPrivacySettingsServiceImpl does. Otherwise the cast throws, and the caller's
        // catch handles it.
        val notificationSettings =
            if (newLeaksFound) (settingsService as InternalFeatureSettingsProvider).settings.scanCompletedWithLeaksNotificationSettings else (settingsService as InternalFeatureSettingsProvider).settings.scanCompletedSafeNotificationSettings
        if (notificationSettings == null) {
            if (newLeaksFound) {
                Logger.error(
                    PluginTag.className + " createOrUpdateScanCompletedNotification",
                    "failed - notification settings for scan with leaks not available"
                )
            } else {
                Logger.error(
                    PluginTag.className + " createOrUpdateScanCompletedNotification",
                    "failed - notification settings for scan safe not available"
                )
            }
            return null
        }
        // A scan that found leaks gets the higher value, 5 against 2, passed as the priority
        // argument of createNotification.
        val priority =
            if (newLeaksFound) 5 else 2

        // The settings id is used in three places: this payload, the pending intent, and the
        // returned pair that the caller passes to showNotification.
        val notificationPayloadModel = NotificationPayload(
            notificationId = notificationSettings.id,
            creationTimestamp = System.currentTimeMillis().toString(),
            jsonData = moshi.adapter(AccountPrivacyScanNotificationPayload::class.java)
                .toJson(
                    AccountPrivacyScanNotificationPayload(
                        newLeaksFound = newLeaksFound,
                    )
                ),
        )
        val notificationPayloadString =
            moshi.adapter(NotificationPayload::class.java).toJson(notificationPayloadModel)

        // Runs before the system notification is built, so the in-app notification is shown even
        // when createNotification later returns null.
        inAppNotificationsManager.showInAppNotification(notificationPayloadModel, eventEmitter)

        val pendingIntent = createPendingIntent(
            context,
            notificationSettings.id,
            notificationPayloadString
        )

        val notification = createNotification(
            context,
            notificationSettings.title,
            notificationSettings.message,
            notificationSettings.iconResName,
            notificationSettings.iconResDefType,
            notificationSettings.channelSettings,
            pendingIntent,
            priority,
            1,
        )
        // Null from createNotification makes the whole result null.
        return notification?.let { Pair(it, notificationSettings.id) }
    }

    override suspend fun processEvent(
        eventId: String,
        eventModelJson: String,
        inForeground: Boolean,
        eventEmitter: (eventContainerModel: EventContainerModel, forceNetworkUpdate: Boolean) -> Unit,
    ) {
        // eventId must equal the fully qualified Java class name of the event; any other id is
        // ignored without logging.
        if (eventId == ACCOUNT_PRIVACY.EVT_ON_PERIODIC_CHECK_COMPLETED::class.java.name)
            handleOnScanCompletedAction(eventModelJson, context, eventEmitter)
    }
}
