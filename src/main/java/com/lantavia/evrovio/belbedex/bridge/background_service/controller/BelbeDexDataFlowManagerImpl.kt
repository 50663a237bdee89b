/*
 * Routes each event that serializes to JSON either live to a Flutter event sink or into offline
 * JSON file storage, then hands it to the event handlers controller. Two flags hold the mode:
 * switchToEventsForegroundDataFlow turns on live delivery and resumes storage, while
 * switchToBackgroundDataFlow clears both flags, drops the sink and pauses storage. The sink comes
 * only from setForegroundEventsCommunicationParams, so until it is set, foreground events still go
 * to storage. handleResumeWithStoredEventsData replays stored JSON to the sink at most once per
 * foreground period.
 */
package com.lantavia.evrovio.belbedex.bridge.background_service.controller

import com.lantavia.belbedex.sdk.commands.CHAT_PROTECTION
import com.lantavia.evrovio.bridge.sdkmodules.background_service.controller.BelbeDexDataFlowManager
import com.lantavia.evrovio.model.events.EventContainerModel
import com.lantavia.evrovio.sdk.core.Events
import com.squareup.moshi.Moshi
import app.events3.EventHandlersController
import io.flutter.plugin.common.EventChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.evrovio.Logger
import app.evrovio.PluginTag
import app.evrovio.ScopeOwner
import app.belbedex.storage.BelbeDexOfflineJsonFilesManager

internal class BelbeDexDataFlowManagerImpl(
    private val serviceCoroutineScope: ScopeOwner,
    private val jsonFilesManager: BelbeDexOfflineJsonFilesManager,
    private val eventHandlersController: EventHandlersController,
    private val moshi: Moshi
) : BelbeDexDataFlowManager {

    /**
     * True only between switchToEventsForegroundDataFlow and switchToBackgroundDataFlow. It picks
     * live or stored delivery and is passed on to the handlers controller.
     */
    private var isForegroundEventsDataFlow: Boolean = false
    /**
     * Replay guard that only switchToBackgroundDataFlow clears, so a second resume call in the
     * same foreground period does nothing.
     */
    private var isAlreadySendingStoredEvents: Boolean = false

    //Foreground Events Communication Params
    internal var eventsEventSink: EventChannel.EventSink? = null

    private fun resetAllForegroundCommunicationParams() {
        resetForegroundEventsCommunicationParams()
    }

    private fun resetForegroundEventsCommunicationParams() {
        eventsEventSink = null
    }

    override fun handleEventDataFlow(
        eventModel: EventContainerModel,
        shouldNotSendEventToApp: Boolean,
        eventEmitter: ((value: EventContainerModel, shouldHandleOnlyInternally: Boolean) -> Unit)
    ) {
        // Stays null if Moshi throws, and the check below then returns early, so neither the sink,
        // the storage nor the handlers see that event.
        var eventJson: String? = null
        try {
            // serialize event data object
            eventJson =
                moshi.adapter(EventContainerModel::class.java)
                    .toJson(eventModel)
        } catch (e: Exception) {
            Logger.error(
                PluginTag.className + " events delegate",
                "BelbeDexDataFlowManager Error when trying to serialize received event: ${eventModel.event}", e
            )
        }

        if (eventJson == null) {
            Logger.warn(
                PluginTag.className + " events delegate",
                "BelbeDexDataFlowManager Error when trying to handle received event: ${eventModel.event}"
            )
            return
        }
        // The runtime class name of the event payload is the name given to both file storage and
        // the handlers controller.
        val eventName = eventModel.event::class.java.name

        // Suppressed events skip both the sink and the storage but still reach the handlers
        // controller at the end.
        if (shouldNotSendEventToApp) {
            Logger.debug(PluginTag.className, "$eventName - BelbeDexDataFlowManager event data flow - Should Not Send Event To App")
        } else {
            // Both conditions are needed: in the foreground with no sink set yet, events fall
            // through to storage.
            if (isForegroundEventsDataFlow && eventsEventSink != null) {
                Logger.debug(PluginTag.className, "$eventName - event data flow - online")
                eventsEventSink?.success(eventJson)
            } else {
                Logger.debug(PluginTag.className, "$eventName - BelbeDexDataFlowManager event data flow - offline")
                // The write runs on the IO dispatcher, so this method returns before the event is
                // on disk.
                serviceCoroutineScope.launch(Dispatchers.IO) {
                    jsonFilesManager.storeEventJson(eventName, eventJson)
                }
            }
        }

        // Runs for every serialized event, whichever branch was taken above.
        eventHandlersController.handleEvent(eventName, eventJson, isForegroundEventsDataFlow, eventEmitter)
    }

    override fun handleResumeWithStoredEventsData() {
        if (isForegroundEventsDataFlow && !isAlreadySendingStoredEvents) {
            isAlreadySendingStoredEvents = true

            serviceCoroutineScope.launch(Dispatchers.IO) {
                // The callback runs once per stored string and skips nulls. Each send is posted to
                // the main dispatcher, and the sink is read only at send time, so after a switch
                // to background the safe call drops it.
                jsonFilesManager.readEventJsonStrings { eventJson ->
                    if (eventJson != null) {
                        serviceCoroutineScope.launch(Dispatchers.Main) {
                            eventsEventSink?.success(eventJson)
                        }
                    }
                }
            }
        }
    }

    override fun needsRedirectToDedicatedDataFlow(event: Events): Boolean {
        return event is CHAT_PROTECTION.EVT_CHAT_ALERT
    }

    // Communication Params Initializers
    override fun setForegroundEventsCommunicationParams(activeEventSink: EventChannel.EventSink?) {
        eventsEventSink = activeEventSink
    }

    /**
     * Clearing the replay guard lets the next foreground period replay stored events again.
     */
    override fun switchToBackgroundDataFlow() {
        isForegroundEventsDataFlow = false
        isAlreadySendingStoredEvents = false

        resetAllForegroundCommunicationParams()

        jsonFilesManager.pauseStorage()

        Logger.debug(PluginTag.className, "BelbeDexDataFlowManager switchToBackgroundDataFlow")
    }

    /**
     * This does not set a sink, so events keep going to storage until
     * setForegroundEventsCommunicationParams supplies one.
     */
    override fun switchToEventsForegroundDataFlow() {
        isForegroundEventsDataFlow = true
        jsonFilesManager.resumeStorage()

        Logger.debug(PluginTag.className, "BelbeDexDataFlowManager switchToEventsForegroundDataFlow")
    }

    override fun isSupportedDataFlow(): Boolean = true
}
