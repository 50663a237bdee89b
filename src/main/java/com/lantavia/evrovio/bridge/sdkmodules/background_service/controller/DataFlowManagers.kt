package com.lantavia.evrovio.bridge.sdkmodules.background_service.controller

import com.lantavia.evrovio.model.events.EventContainerModel
import com.lantavia.evrovio.sdk.core.Events
import io.flutter.plugin.common.EventChannel

// A feature's own data flow for its events: it claims the events it handles, sends them to the app
// while the app listens (foreground) and keeps them for later otherwise (background).

interface AntimalwareDataFlowManager {
    fun isSupportedDataFlow(): Boolean

    fun needsRedirectToDedicatedDataFlow(event: Events): Boolean

    fun handleEventDataFlow(
        eventModel: EventContainerModel,
        shouldNotSendEventToApp: Boolean,
        eventEmitter: (EventContainerModel, Boolean) -> Unit
    )

    fun handleResumeWithStoredEventsData()

    fun setForegroundEventsCommunicationParams(activeEventSink: EventChannel.EventSink?)

    fun switchToBackgroundDataFlow()

    fun switchToEventsForegroundDataFlow()

    fun setForegroundScanEventSinkCommunicationParams(activeEventSink: EventChannel.EventSink?)

    fun switchToScanForegroundDataFlow()

    fun resetAllAntimalwareSharedPrefs()
}

interface AppAnomalyDataFlowManager {
    fun isSupportedDataFlow(): Boolean

    fun needsRedirectToDedicatedDataFlow(event: Events): Boolean

    fun handleEventDataFlow(
        eventModel: EventContainerModel,
        shouldNotSendEventToApp: Boolean,
        eventEmitter: (EventContainerModel, Boolean) -> Unit
    )

    fun handleResumeWithStoredEventsData()

    fun setForegroundEventsCommunicationParams(activeEventSink: EventChannel.EventSink?)

    fun switchToBackgroundDataFlow()

    fun switchToEventsForegroundDataFlow()
}

interface BelbeDexDataFlowManager {
    fun isSupportedDataFlow(): Boolean

    fun needsRedirectToDedicatedDataFlow(event: Events): Boolean

    fun handleEventDataFlow(
        eventModel: EventContainerModel,
        shouldNotSendEventToApp: Boolean,
        eventEmitter: (EventContainerModel, Boolean) -> Unit
    )

    fun handleResumeWithStoredEventsData()

    fun setForegroundEventsCommunicationParams(activeEventSink: EventChannel.EventSink?)

    fun switchToBackgroundDataFlow()

    fun switchToEventsForegroundDataFlow()
}

interface VpnDataFlowManager {
    fun isSupportedDataFlow(): Boolean

    fun needsRedirectToDedicatedDataFlow(event: Events): Boolean

    fun handleEventDataFlow(
        eventModel: EventContainerModel,
        shouldNotSendEventToApp: Boolean,
        eventEmitter: (EventContainerModel, Boolean) -> Unit
    )

    fun handleResumeWithStoredEventsData()

    fun setForegroundEventsCommunicationParams(activeEventSink: EventChannel.EventSink?)

    fun switchToBackgroundDataFlow()

    fun switchToEventsForegroundDataFlow()
}

interface ZenlaVexDataFlowManager {
    fun isSupportedDataFlow(): Boolean

    fun needsRedirectToDedicatedDataFlow(event: Events): Boolean

    fun handleEventDataFlow(
        eventModel: EventContainerModel,
        shouldNotSendEventToApp: Boolean,
        eventEmitter: (EventContainerModel, Boolean) -> Unit
    )

    fun handleResumeWithStoredEventsData()

    fun setForegroundEventsCommunicationParams(activeEventSink: EventChannel.EventSink?)

    fun switchToBackgroundDataFlow()

    fun switchToEventsForegroundDataFlow()
}
