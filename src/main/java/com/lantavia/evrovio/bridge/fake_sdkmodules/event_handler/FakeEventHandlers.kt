package com.lantavia.evrovio.bridge.fake_sdkmodules.event_handler

import app.events3.EventHandler2
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.*
import com.lantavia.evrovio.model.events.EventContainerModel
import com.lantavia.evrovio.sdk.core.Events

// Stand for a feature that is not part of this build: it handles no event.

class FakeAccountPrivacyEventHandlerImpl : AccountPrivacyEventHandler {
    override fun isSupportedEventHandler(): Boolean = false

    override suspend fun processEvent(eventId: String, eventModelJson: String, inForeground: Boolean, eventEmitter: (EventContainerModel, Boolean) -> Unit) {}

    override fun isSupportedEvrovioSdkEvent(event: Events): Boolean = false

    override fun shouldSendEventToApp(event: Events): Boolean = false

    override fun transformEventAndWrapWithEventContainerModel(rawEvent: Events): EventContainerModel =
        throw IllegalAccessException("FakeAccountPrivacyEventHandlerImpl - transformEventAndWrapWithEventContainerModel - not supported")
}

class FakeAntiTheftEventHandlerImpl : AntiTheftEventHandler {
    override fun isSupportedEventHandler(): Boolean = false

    override suspend fun processEvent(eventId: String, eventModelJson: String, inForeground: Boolean, eventEmitter: (EventContainerModel, Boolean) -> Unit) {}

    override fun isSupportedEvrovioSdkEvent(event: Events): Boolean = false

    override fun shouldSendEventToApp(event: Events): Boolean = false

    override fun transformEventAndWrapWithEventContainerModel(rawEvent: Events): EventContainerModel =
        throw IllegalAccessException("FakeAntiTheftEventHandlerImpl - transformEventAndWrapWithEventContainerModel - not supported")
}

class FakeAntimalwareEventHandlerImpl : AntimalwareEventHandler {
    override fun isSupportedEventHandler(): Boolean = false

    override suspend fun processEvent(eventId: String, eventModelJson: String, inForeground: Boolean, eventEmitter: (EventContainerModel, Boolean) -> Unit) {}

    override fun isSupportedEvrovioSdkEvent(event: Events): Boolean = false

    override fun shouldSendEventToApp(event: Events): Boolean = false

    override fun transformEventAndWrapWithEventContainerModel(rawEvent: Events): EventContainerModel =
        throw IllegalAccessException("FakeAntimalwareEventHandlerImpl - transformEventAndWrapWithEventContainerModel - not supported")
}

class FakeAppAnomalyEventHandlerImpl : AppAnomalyEventHandler {
    override fun isSupportedEventHandler(): Boolean = false

    override suspend fun processEvent(eventId: String, eventModelJson: String, inForeground: Boolean, eventEmitter: (EventContainerModel, Boolean) -> Unit) {}

    override fun isSupportedEvrovioSdkEvent(event: Events): Boolean = false

    override fun shouldSendEventToApp(event: Events): Boolean = false

    override fun transformEventAndWrapWithEventContainerModel(rawEvent: Events): EventContainerModel =
        throw IllegalAccessException("FakeAppAnomalyEventHandlerImpl - transformEventAndWrapWithEventContainerModel - not supported")
}

class FakeAppLockEventHandlerImpl : AppLockEventHandler {
    override fun isSupportedEventHandler(): Boolean = false

    override suspend fun processEvent(eventId: String, eventModelJson: String, inForeground: Boolean, eventEmitter: (EventContainerModel, Boolean) -> Unit) {}

    override fun isSupportedEvrovioSdkEvent(event: Events): Boolean = false

    override fun shouldSendEventToApp(event: Events): Boolean = false

    override fun transformEventAndWrapWithEventContainerModel(rawEvent: Events): EventContainerModel =
        throw IllegalAccessException("FakeAppLockEventHandlerImpl - transformEventAndWrapWithEventContainerModel - not supported")
}

class FakeBelbeDexEventHandlerImpl : BelbeDexEventHandler {
    override fun isSupportedEventHandler(): Boolean = false

    override suspend fun processEvent(eventId: String, eventModelJson: String, inForeground: Boolean, eventEmitter: (EventContainerModel, Boolean) -> Unit) {}

    override fun isSupportedEvrovioSdkEvent(event: Events): Boolean = false

    override fun shouldSendEventToApp(event: Events): Boolean = false

    override fun transformEventAndWrapWithEventContainerModel(rawEvent: Events): EventContainerModel =
        throw IllegalAccessException("FakeBelbeDexEventHandlerImpl - transformEventAndWrapWithEventContainerModel - not supported")
}

class FakeFentaRelEventHandlerImpl : FentaRelEventHandler {
    override fun isSupportedEventHandler(): Boolean = false

    override suspend fun processEvent(eventId: String, eventModelJson: String, inForeground: Boolean, eventEmitter: (EventContainerModel, Boolean) -> Unit) {}

    override fun isSupportedEvrovioSdkEvent(event: Events): Boolean = false

    override fun shouldSendEventToApp(event: Events): Boolean = false

    override fun transformEventAndWrapWithEventContainerModel(rawEvent: Events): EventContainerModel =
        throw IllegalAccessException("FakeFentaRelEventHandlerImpl - transformEventAndWrapWithEventContainerModel - not supported")
}

class FakeVpnEventHandlerImpl : VpnEventHandler {
    override fun isSupportedEventHandler(): Boolean = false

    override suspend fun processEvent(eventId: String, eventModelJson: String, inForeground: Boolean, eventEmitter: (EventContainerModel, Boolean) -> Unit) {}

    override fun isSupportedEvrovioSdkEvent(event: Events): Boolean = false

    override fun shouldSendEventToApp(event: Events): Boolean = false

    override fun transformEventAndWrapWithEventContainerModel(rawEvent: Events): EventContainerModel =
        throw IllegalAccessException("FakeVpnEventHandlerImpl - transformEventAndWrapWithEventContainerModel - not supported")
}

class FakeZenlaVexEventHandlerImpl : ZenlaVexEventHandler {
    override fun isSupportedEventHandler(): Boolean = false

    override suspend fun processEvent(eventId: String, eventModelJson: String, inForeground: Boolean, eventEmitter: (EventContainerModel, Boolean) -> Unit) {}

    override fun isSupportedEvrovioSdkEvent(event: Events): Boolean = false

    override fun shouldSendEventToApp(event: Events): Boolean = false

    override fun transformEventAndWrapWithEventContainerModel(rawEvent: Events): EventContainerModel =
        throw IllegalAccessException("FakeZenlaVexEventHandlerImpl - transformEventAndWrapWithEventContainerModel - not supported")
}
