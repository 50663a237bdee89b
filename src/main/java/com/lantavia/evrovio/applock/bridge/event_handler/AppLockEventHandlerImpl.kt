/*
 * Turns failed app-unlock events into notifications. processEvent filters by event class name, and
 * handleOnAppUnlockAction decodes the event JSON under a mutex.
 * createOrUpdateAppLockUnlockAttemptNotification then shows an in-app notification and builds a
 * status-bar notification from the unlock-attempt notification settings. Those settings are read
 * by casting the injected AppLockSettingsService to InternalFeatureSettingsProvider, so the
 * service passed in must implement both. Successful unlocks, missing settings and decode failures
 * produce no status-bar notification, and errors are logged rather than thrown.
 */
package com.lantavia.evrovio.applock.bridge.event_handler

import android.app.Notification
import android.content.Context
import com.lantavia.applock.sdk.commands.APP_LOCK
import com.lantavia.applock.sdk.commands.UnlockType
import com.lantavia.evrovio.applock.internal.model.notifications.AppLockUnlockAttemptNotificationPayload
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.AppLockSettingsService
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.AppLockEventHandler
import com.lantavia.evrovio.model.events.EventContainerModel
import com.lantavia.evrovio.model.notifications.NotificationPayload
import com.lantavia.evrovio.sdk.core.Events
import com.lantavia.evrovio.sdk.core.PhotoDetails
import com.lantavia.evrovio.applock.internal.datasource.feature_settings.InternalFeatureSettingsProvider
import app.evrovio.Logger
import app.evrovio.createNotification
import app.evrovio.createPendingIntent
import app.evrovio.getAppLabel
import app.evrovio.PluginTag.className as TAG
import com.chilisecurity.security.R.string as StringIds
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import com.squareup.moshi.Moshi
import notifications.EvrovioNotificationsManager
import inapp.InAppNotificationsManager

internal class AppLockEventHandlerImpl(
    private val context: Context,
    private val moshi: Moshi,
    private val settingsService: AppLockSettingsService,
    private val evrovioNotificationsManager: EvrovioNotificationsManager,
    private val inAppNotificationsManager: InAppNotificationsManager
) :
    AppLockEventHandler {
    /**
     * Serializes handleOnAppUnlockAction so concurrent events are decoded and notified one at a
     * time. A kotlinx Mutex is not reentrant, so code inside the locked block must not call
     * handleOnAppUnlockAction again.
     */
    private val mutex: Mutex = Mutex()

    private fun createOrUpdateAppLockUnlockAttemptNotification(
        context: Context,
        eventEmitter: (eventContainerModel: EventContainerModel, isImportant: Boolean) -> Unit,
        packageName: String,
        photoDetails: PhotoDetails?,
        unlockType: UnlockType?
    ): Pair<Notification, Int>? {
        // This cast throws ClassCastException if the service does not also implement
        // InternalFeatureSettingsProvider. On the path through handleOnAppUnlockAction, that
        // exception is caught and logged.
        val unlockAttemptNotificationSettings = (settingsService as InternalFeatureSettingsProvider).settings.unlockAttemptNotificationSettings

        // Without unlock-attempt settings there is no notification id or channel, so neither the
        // in-app nor the status-bar notification is created.
        if (unlockAttemptNotificationSettings == null) {
            Logger.warn("$TAG createOrUpdateAppLockUnlockAttemptNotification", "failed - notification settings not available")
            return null
        }

        // The payload records only whether a photo exists, as a boolean, not the photo details
        // themselves.
        val appLockPayloadTransaction =
            AppLockUnlockAttemptNotificationPayload(
                packageName,
                photoDetails != null,
                unlockType
            )
        val appLockPayloadJson = moshi.adapter(AppLockUnlockAttemptNotificationPayload::class.java)
            .toJson(appLockPayloadTransaction)

        // The current epoch milliseconds are passed as a string second argument; for example, 1234
        // becomes "1234".
        val notificationPayload =
            NotificationPayload(
                unlockAttemptNotificationSettings.id,
                System.currentTimeMillis().toString(),
                jsonData = appLockPayloadJson
            )

        // This JSON travels in the pending intent below, while the in-app manager receives the
        // payload object itself.
        val notificationPayloadJson = moshi.adapter(NotificationPayload::class.java)
            .toJson(notificationPayload)

        // handle in-app notification
        inAppNotificationsManager.showInAppNotification(
            notificationPayload,
            eventEmitter
        )

        // handle status bar notification
        val appName = getAppLabel(
            context,
            packageName
        ).takeIf { it != packageName }

        // appName is null when getAppLabel returns the package name itself, which is treated as
        // having no readable label. In that case the unknown-app text is used whether or not a
        // photo exists.
        val text = if (appName == null) {
            context.getString(StringIds.unlockAttemptUnknownAppText)
        } else {
            if (photoDetails != null) {
                context.getString(StringIds.unlockAttemptPhotoText, appName)
            } else {
                context.getString(StringIds.unlockAttemptText, appName)
            }
        }

        // The in-app notification above has already been shown by this point, even if
        // createNotification returns null here.
        val notification = createNotification(
            context,
            context.getString(StringIds.unlockAttemptTitle),
            text,
            unlockAttemptNotificationSettings.iconResName,
            unlockAttemptNotificationSettings.iconResDefType,
            unlockAttemptNotificationSettings.channelSettings,
            createPendingIntent(
                context,
                500,
                notificationPayloadJson
            ),
            5,
            1
        )

        // The settings id is returned alongside the notification so the caller shows it under that
        // id; repeated attempts therefore pass the same id.
        return if (notification != null) {
            Pair(
                notification,
                unlockAttemptNotificationSettings.id
            )
        } else {
            null
        }
    }

    private suspend fun handleOnAppUnlockAction(
        eventModelJson: String,
        eventEmitter: (eventContainerModel: EventContainerModel, isImportant: Boolean) -> Unit
    ) {
        mutex.withLock {
            try {
                // A null decode returns from the whole function through the inline withLock, which
                // releases the lock on the way out.
                val eventContainerModel =
                    moshi.adapter(EventContainerModel::class.java).fromJson(eventModelJson)
                        ?: return

                // This cast is unchecked: any other event type throws ClassCastException, which
                // the catch below logs.
                val event = eventContainerModel.event as APP_LOCK.EVT_APP_UNLOCK

                // A true status marks a successful unlock, which gets no notification.
                if (event.status) {
                    Logger.debug(
                        "$TAG handleOnAppUnlockAction",
                        "skipping handling successful unlock attempt"
                    )
                    return
                }

                createOrUpdateAppLockUnlockAttemptNotification(
                    context,
                    eventEmitter,
                    event.packageName,
                    event.photoDetails,
                    event.unlockType
                )?.let {
                    evrovioNotificationsManager.showNotification(
                        context,
                        it.first,
                        it.second
                    )
                }
            } catch (t: Throwable) {
                // Catching Throwable keeps decode, cast and notification failures from reaching
                // the caller of processEvent.
                Logger.error("$TAG handleOnAppUnlockAction", "failed", t)
            }
        }
    }

    override fun isSupportedEventHandler(): Boolean = true

    /**
     * Only app-unlock events are claimed by this handler.
     */
    override fun isSupportedEvrovioSdkEvent(
        event: Events
    ): Boolean = event is APP_LOCK.EVT_APP_UNLOCK

    override suspend fun processEvent(
        eventId: String,
        eventModelJson: String,
        inForeground: Boolean,
        eventEmitter: (eventContainerModel: EventContainerModel, isImportant: Boolean) -> Unit
    ) {
        // eventId must equal the JVM class name of EVT_APP_UNLOCK, and any other id is silently
        // ignored. inForeground is not used.
        if (eventId == APP_LOCK.EVT_APP_UNLOCK::class.java.name) {
            handleOnAppUnlockAction(eventModelJson, eventEmitter)
        }
    }

    /**
     * This always throws, so callers must not ask this handler whether to send events to the app.
     */
    @Throws(IllegalAccessException::class)
    override fun shouldSendEventToApp(
        event: Events
    ): Boolean = throw IllegalAccessException("AppLockEventHandler - shouldSendEventToApp - not supported")

    /**
     * This always throws, so events must not be routed here for wrapping into an
     * EventContainerModel.
     */
    @Throws(IllegalAccessException::class)
    override fun transformEventAndWrapWithEventContainerModel(
        event: Events
    ): EventContainerModel = throw IllegalAccessException("AppLockEventHandler - transformEventAndWrapWithEventContainerModel - not supported")
}
