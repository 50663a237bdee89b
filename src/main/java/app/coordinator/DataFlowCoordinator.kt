package app.coordinator

import app.evrovio.Logger
import app.evrovio.PluginTag
import app.evrovio.ScopeOwner
import app.events3.EventHandlersController
import app.offline.events.OfflineJsonFilesManager
import com.lantavia.evrovio.model.events.EventContainerModel
import com.squareup.moshi.Moshi
import io.flutter.plugin.common.EventChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The main data flow: every event no feature data flow claims. While the app listens
 * (foreground, with a sink) an event goes to the "evrovio_events" stream as JSON; otherwise it is
 * stored until the app listens again. Each event also goes to the event handlers.
 */
class DataFlowCoordinator(
    private val scopeOwner: ScopeOwner,
    private val offlineJsonFilesManager: OfflineJsonFilesManager,
    private val eventHandlerController: EventHandlersController,
    private val moshi: Moshi
) {
    private var isForegroundDataFlow = false
    private var eventSink: EventChannel.EventSink? = null
    private var isAlreadySendingStoredEvents = false

    fun handleEventDataFlow(
        eventModel: EventContainerModel,
        shouldNotSendEventToApp: Boolean,
        eventEmitter: (EventContainerModel, Boolean) -> Unit
    ) {
        val eventJson = try {
            moshi.adapter(EventContainerModel::class.java).toJson(eventModel)
        } catch (e: Exception) {
            Logger.error(
                "${PluginTag.className} events delegate",
                "DataFlowCoordinator Error when trying to serialize received event: ${eventModel.event}",
                e
            )
            return
        }
        val eventQualifiedClassName = eventModel.event.javaClass.name

        if (shouldNotSendEventToApp) {
            Logger.debug(PluginTag.className, "$eventQualifiedClassName - main event data flow - Should Not Send Event To App")
        } else if (isForegroundDataFlow && eventSink != null) {
            Logger.debug(PluginTag.className, "$eventQualifiedClassName - main event data flow - online")
            eventSink?.success(eventJson)
        } else {
            Logger.debug(PluginTag.className, "$eventQualifiedClassName - main event data flow - offline")
            scopeOwner.launch(Dispatchers.IO) {
                offlineJsonFilesManager.storeEventJsonString(eventQualifiedClassName, eventJson)
            }
        }

        eventHandlerController.handleEvent(eventQualifiedClassName, eventJson, isForegroundDataFlow, eventEmitter)
    }

    fun setEventSink(sink: EventChannel.EventSink?) {
        eventSink = sink
    }

    fun switchToForeground() {
        isForegroundDataFlow = true
        offlineJsonFilesManager.enable()
    }

    fun switchToBackground() {
        isForegroundDataFlow = false
        isAlreadySendingStoredEvents = false
        eventSink = null
        offlineJsonFilesManager.disable()
    }

    /**
     * Sends the events stored while the app was not listening, once per foreground period.
     */
    fun resumeWithStoredEvents() {
        if (isForegroundDataFlow && !isAlreadySendingStoredEvents) {
            isAlreadySendingStoredEvents = true
            scopeOwner.launch(Dispatchers.IO) {
                offlineJsonFilesManager.readAndSendEventJsonStrings { eventJson ->
                    if (eventJson != null) {
                        scopeOwner.launch(Dispatchers.Main) {
                            eventSink?.success(eventJson)
                        }
                    }
                }
            }
        }
    }
}
