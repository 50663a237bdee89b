package com.lantavia.evrovio.bridge.fake_sdkmodules.background_service.controller

import com.lantavia.evrovio.bridge.sdkmodules.background_service.controller.*
import com.lantavia.evrovio.model.events.EventContainerModel
import com.lantavia.evrovio.sdk.core.Events
import io.flutter.plugin.common.EventChannel

// Stand for a feature that is not part of this build: its data flow claims no event.

class FakeAntimalwareDataFlowManagerImpl : AntimalwareDataFlowManager {
    override fun isSupportedDataFlow(): Boolean = false
    override fun needsRedirectToDedicatedDataFlow(event: Events): Boolean = false
    override fun handleEventDataFlow(eventModel: EventContainerModel, shouldNotSendEventToApp: Boolean, eventEmitter: (EventContainerModel, Boolean) -> Unit) {}
    override fun handleResumeWithStoredEventsData() {}
    override fun setForegroundEventsCommunicationParams(activeEventSink: EventChannel.EventSink?) {}
    override fun switchToBackgroundDataFlow() {}
    override fun switchToEventsForegroundDataFlow() {}
    override fun setForegroundScanEventSinkCommunicationParams(activeEventSink: EventChannel.EventSink?) {}
    override fun switchToScanForegroundDataFlow() {}
    override fun resetAllAntimalwareSharedPrefs() {}
}

class FakeAppAnomalyDataFlowManagerImpl : AppAnomalyDataFlowManager {
    override fun isSupportedDataFlow(): Boolean = false
    override fun needsRedirectToDedicatedDataFlow(event: Events): Boolean = false
    override fun handleEventDataFlow(eventModel: EventContainerModel, shouldNotSendEventToApp: Boolean, eventEmitter: (EventContainerModel, Boolean) -> Unit) {}
    override fun handleResumeWithStoredEventsData() {}
    override fun setForegroundEventsCommunicationParams(activeEventSink: EventChannel.EventSink?) {}
    override fun switchToBackgroundDataFlow() {}
    override fun switchToEventsForegroundDataFlow() {}
}

class FakeBelbeDexDataFlowManagerImpl : BelbeDexDataFlowManager {
    override fun isSupportedDataFlow(): Boolean = false
    override fun needsRedirectToDedicatedDataFlow(event: Events): Boolean = false
    override fun handleEventDataFlow(eventModel: EventContainerModel, shouldNotSendEventToApp: Boolean, eventEmitter: (EventContainerModel, Boolean) -> Unit) {}
    override fun handleResumeWithStoredEventsData() {}
    override fun setForegroundEventsCommunicationParams(activeEventSink: EventChannel.EventSink?) {}
    override fun switchToBackgroundDataFlow() {}
    override fun switchToEventsForegroundDataFlow() {}
}

class FakeVpnDataFlowManagerImpl : VpnDataFlowManager {
    override fun isSupportedDataFlow(): Boolean = false
    override fun needsRedirectToDedicatedDataFlow(event: Events): Boolean = false
    override fun handleEventDataFlow(eventModel: EventContainerModel, shouldNotSendEventToApp: Boolean, eventEmitter: (EventContainerModel, Boolean) -> Unit) {}
    override fun handleResumeWithStoredEventsData() {}
    override fun setForegroundEventsCommunicationParams(activeEventSink: EventChannel.EventSink?) {}
    override fun switchToBackgroundDataFlow() {}
    override fun switchToEventsForegroundDataFlow() {}
}

class FakeZenlaVexDataFlowManagerImpl : ZenlaVexDataFlowManager {
    override fun isSupportedDataFlow(): Boolean = false
    override fun needsRedirectToDedicatedDataFlow(event: Events): Boolean = false
    override fun handleEventDataFlow(eventModel: EventContainerModel, shouldNotSendEventToApp: Boolean, eventEmitter: (EventContainerModel, Boolean) -> Unit) {}
    override fun handleResumeWithStoredEventsData() {}
    override fun setForegroundEventsCommunicationParams(activeEventSink: EventChannel.EventSink?) {}
    override fun switchToBackgroundDataFlow() {}
    override fun switchToEventsForegroundDataFlow() {}
}
