/*
 * Serializes each incoming event container to JSON with Moshi and routes it. It is dropped for the
 * app when the caller asks, pushed live to the Flutter event sink in foreground mode with a sink
 * set, and otherwise written to the offline JSON file store on an IO coroutine. Every event that
 * serializes is then also handed to the event handlers controller. The two switch methods flip the
 * shared foreground flag and enable or disable the file store, while
 * handleResumeWithStoredEventsData replays stored JSON to the sink on Main at most once per
 * foreground period.
 */
package com.lantavia.evrovio.zenlavex.bridge.background_service.controller

import app.evrovio.Logger
import app.evrovio.PluginTag
import app.evrovio.ScopeOwner
import app.events3.EventHandlersController
import io.flutter.plugin.common.EventChannel
import com.lantavia.evrovio.bridge.sdkmodules.background_service.controller.ZenlaVexDataFlowManager
import com.lantavia.evrovio.model.events.EventContainerModel
import com.lantavia.evrovio.sdk.core.Events
import com.lantavia.zenlavex.sdk.commands.SCAM_ALERT
import com.squareup.moshi.Moshi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import zenlavex.offline.OfflineJsonFilesManager

internal class ZenlaVexDataFlowManagerImpl(
    private val serviceCoroutineScope: ScopeOwner,
    private val jsonFilesManager: OfflineJsonFilesManager,
    private val eventHandlersController: EventHandlersController,
    private val moshi: Moshi
) : ZenlaVexDataFlowManager {

    private var isForegroundEventsDataFlow = false
    private var eventsEventSink: EventChannel.EventSink? = null

    /**
     * Stops repeated resume calls from starting overlapping replays. Only
     * switchToBackgroundDataFlow clears it, so a second resume within one foreground period does
     * nothing even after the first replay has finished.
     */
    private var isAlreadySendingStoredEvents = false

    override fun handleEventDataFlow(
        eventModel: EventContainerModel,
        shouldNotSendEventToApp: Boolean,
        eventEmitter: (EventContainerModel, Boolean) -> Unit
    ) {
        // A serialization failure is logged and becomes null, and the early return below then
        // drops the event entirely, including from the handlers controller.
        val eventJson =
            try {
                val adapter = moshi.adapter(EventContainerModel::class.java)
                adapter.toJson(eventModel)
            } catch (e: Exception) {
                Logger.error(
                    "${PluginTag.className} events delegate",
                    "ZenlaVexDataFlowManager Error when trying to serialize received event: ${eventModel.event}",
                    e
                )
                null
            }

        if (eventJson == null) {
            Logger.warn(
                "${PluginTag.className} events delegate",
                "ZenlaVexDataFlowManager Error when trying to handle received event: ${eventModel.event}"
            )
            return
        }

        // The runtime class name is both the storage key and the identifier passed to the handlers
        // controller, in binary form for nested types.
        val eventQualifiedClassName = eventModel.event.javaClass.name

        // Suppression still lets the handlers controller see the event.
        if (shouldNotSendEventToApp) {
            Logger.debug(
                PluginTag.className,
                "$eventQualifiedClassName - ZenlaVexDataFlowManager event data flow - Should Not Send Event To App"
            )
        } else if (isForegroundEventsDataFlow && eventsEventSink != null) {
            Logger.debug(
                PluginTag.className,
                "$eventQualifiedClassName - event data flow - online"
            )
            eventsEventSink?.success(eventJson)
        } else {
            Logger.debug(
                PluginTag.className,
                "$eventQualifiedClassName - ZenlaVexDataFlowManager event data flow - offline"
            )
            // Reached in background mode and also in foreground mode with no sink set.
            serviceCoroutineScope.launch(Dispatchers.IO) {
                jsonFilesManager.storeEventJson(eventQualifiedClassName, eventJson)
            }
        }

        eventHandlersController.handleEvent(eventQualifiedClassName, eventJson, isForegroundEventsDataFlow, eventEmitter)
    }

    override fun handleResumeWithStoredEventsData() {
        if (isForegroundEventsDataFlow && !isAlreadySendingStoredEvents) {
            isAlreadySendingStoredEvents = true
            serviceCoroutineScope.launch(Dispatchers.IO) {
                // The sink is read when each Main coroutine runs, so strings delivered after the
                // sink is cleared reach nobody.
                jsonFilesManager.readAndSendEventJsonStrings { eventJsonString ->
                    if (eventJsonString != null) {
                        serviceCoroutineScope.launch(Dispatchers.Main) {
                            eventsEventSink?.success(eventJsonString)
                        }
                    }
                }
            }
        }
    }

    override fun setForegroundEventsCommunicationParams(activeEventSink: EventChannel.EventSink?) {
        eventsEventSink = activeEventSink
    }

    /**
     * Clearing the replay guard here is what lets the next foreground resume replay stored events
     * again.
     */
    override fun switchToBackgroundDataFlow() {
        isForegroundEventsDataFlow = false
        isAlreadySendingStoredEvents = false
        resetAllForegroundCommunicationParams()
        jsonFilesManager.disable()
        Logger.debug(PluginTag.className, "ZenlaVexDataFlowManager switchToBackgroundDataFlow")
    }

    override fun switchToEventsForegroundDataFlow() {
        isForegroundEventsDataFlow = true
        jsonFilesManager.enable()
        Logger.debug(PluginTag.className, "ZenlaVexDataFlowManager switchToEventsForegroundDataFlow")
    }

    override fun isSupportedDataFlow(): Boolean {
        return true
    }

    private fun resetAllForegroundCommunicationParams() {
        resetForegroundEventsCommunicationParams()
    }

    private fun resetForegroundEventsCommunicationParams() {
        eventsEventSink = null
    }

    /**
     * True only for the notification and SMS scam alert types.
     */
    override fun needsRedirectToDedicatedDataFlow(event: Events): Boolean {
        return event is SCAM_ALERT.EVT_ON_NOTIFICATION_ALERT || event is SCAM_ALERT.EVT_ON_SMS_ALERT
    }
}
