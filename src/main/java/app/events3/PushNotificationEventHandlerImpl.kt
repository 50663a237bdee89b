/*
 * Accepts push-notification events, decodes their JSON with Moshi into an EventContainerModel, and
 * hands parental-control (NCC) notifications, along with the caller's emitter, to
 * ParentalControlNotificationManager. processEvent filters by event id. handlePushAction then does
 * the work while holding a Mutex, so concurrent calls are decoded and forwarded one at a time.
 * Decoding and forwarding failures are logged, not rethrown. The three methods that take SDK
 * Events always throw IllegalAccessException.
 */
package app.events3

import app.evrovio.Logger
import app.evrovio.PluginTag
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.PushNotificationEventHandler
import com.lantavia.evrovio.bridge.sdkmodules.notifications.ParentalControlNotificationManager
import com.lantavia.evrovio.model.events.EventContainerModel
import com.lantavia.evrovio.model.push.EvrovioPushNotification
import com.lantavia.evrovio.model.push.PushPayloadNotificationType
import com.lantavia.evrovio.sdk.core.Events
import com.squareup.moshi.Moshi
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Handles incoming push notification events, one at a time, and forwards
 * parental control notifications to the [ParentalControlNotificationManager].
 */
class PushNotificationEventHandlerImpl(
    private val moshi: Moshi,
    private val parentalControlNotificationManager: ParentalControlNotificationManager,
) : PushNotificationEventHandler {

    /**
     * The kotlinx Mutex is not reentrant, so code running under this lock must not call
     * handlePushAction again.
     */
    private val mutex = Mutex()

    override fun isSupportedEventHandler() = true

    override suspend fun processEvent(eventId: String, eventModelJson: String, inForeground: Boolean, eventEmitter: (EventContainerModel, Boolean) -> Unit) {
        // Only ids equal to the EvrovioPushNotification class name are handled; a different
        // id is ignored without logging.
        if (eventId == EvrovioPushNotification::class.java.name) {
            handlePushAction(eventModelJson, eventEmitter)
        }
    }

    private suspend fun handlePushAction(eventModelJson: String,
                                         eventEmitter: (EventContainerModel, Boolean) -> Unit) {
        mutex.withLock {
            try {
                val eventContainerAdapter = moshi.adapter(EventContainerModel::class.java)
                // A JSON null yields null here and is rejected by the type check below; malformed
                // JSON makes Moshi throw, which lands in the catch.
                val parsedPushEvent = eventContainerAdapter.fromJson(eventModelJson)?.event

                // The !is check smart-casts parsedPushEvent for the rest of the block; return
                // leaves handlePushAction, and withLock still releases the mutex.
                if (parsedPushEvent !is EvrovioPushNotification) {
                    Logger.verbose(PluginTag.className, "handlePushAction - failed to parse json: $eventModelJson")
                    return
                }

                // A missing notificationParams gives null, which goes to the else branch unless
                // NCC.type is also null.
                val notificationType = parsedPushEvent.appFields.notificationParams?.notificationType
                when (notificationType) {
                    PushPayloadNotificationType.NCC.type -> {
                        // If the manager reports itself unsupported, an NCC notification is
                        // dropped without logging.
                        if (parentalControlNotificationManager.isSupportedNotificationManager()) {
                            parentalControlNotificationManager.handleParentalControlPushNotifications(parsedPushEvent, eventEmitter)
                        }
                    }
                    else -> {
                        Logger.verbose(
                            PluginTag.className,
                            "Found unsupported notificationType: ${parsedPushEvent.appFields.notificationParams?.notificationType}"
                        )
                    }
                }
            } catch (e: Throwable) {
                // Catching Throwable also takes in errors and CancellationException; each is
                // logged and processEvent returns normally.
                Logger.error(PluginTag.className + " handlePushAction", "failed", e)
            }
        }
    }

    // Not supported by this handler.
    @Throws(IllegalAccessException::class)
    override fun isSupportedEvrovioSdkEvent(event: Events): Boolean {
        // Throwing instead of returning false makes any caller that routes Events here fail at
        // once; the two methods below do the same.
        throw IllegalAccessException("isSupportedEvrovioSdkEvent method is not supported by PushNotificationEventHandler")
    }
    @Throws(IllegalAccessException::class)
    override fun transformEventAndWrapWithEventContainerModel(event: Events): EventContainerModel {
        throw IllegalAccessException("PushNotificationEventHandler - transformEventAndWrapWithEventContainerModel - not supported")
    }
    @Throws(IllegalAccessException::class)
    override fun shouldSendEventToApp(event: Events): Boolean {
        throw IllegalAccessException("PushNotificationEventHandler - shouldSendEventToApp - not supported")
    }
}
