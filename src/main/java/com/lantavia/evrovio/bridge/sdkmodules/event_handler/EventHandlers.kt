package com.lantavia.evrovio.bridge.sdkmodules.event_handler

import app.events3.EventHandler2
import com.lantavia.evrovio.model.events.EventContainerModel
import com.lantavia.evrovio.sdk.core.Events

// A feature's handler of SDK events: whether it knows an event, whether the event goes on to the
// app, and the event wrapped for the app. processEvent (EventHandler2) handles a stored event.

interface AccountPrivacyEventHandler : EventHandler2 {
    fun isSupportedEvrovioSdkEvent(event: Events): Boolean

    fun shouldSendEventToApp(event: Events): Boolean

    fun transformEventAndWrapWithEventContainerModel(rawEvent: Events): EventContainerModel
}

interface AntiTheftEventHandler : EventHandler2 {
    fun isSupportedEvrovioSdkEvent(event: Events): Boolean

    fun shouldSendEventToApp(event: Events): Boolean

    fun transformEventAndWrapWithEventContainerModel(rawEvent: Events): EventContainerModel
}

interface AntimalwareEventHandler : EventHandler2 {
    fun isSupportedEvrovioSdkEvent(event: Events): Boolean

    fun shouldSendEventToApp(event: Events): Boolean

    fun transformEventAndWrapWithEventContainerModel(rawEvent: Events): EventContainerModel
}

interface AppAnomalyEventHandler : EventHandler2 {
    fun isSupportedEvrovioSdkEvent(event: Events): Boolean

    fun shouldSendEventToApp(event: Events): Boolean

    fun transformEventAndWrapWithEventContainerModel(rawEvent: Events): EventContainerModel
}

interface AppLockEventHandler : EventHandler2 {
    fun isSupportedEvrovioSdkEvent(event: Events): Boolean

    fun shouldSendEventToApp(event: Events): Boolean

    fun transformEventAndWrapWithEventContainerModel(rawEvent: Events): EventContainerModel
}

interface BelbeDexEventHandler : EventHandler2 {
    fun isSupportedEvrovioSdkEvent(event: Events): Boolean

    fun shouldSendEventToApp(event: Events): Boolean

    fun transformEventAndWrapWithEventContainerModel(rawEvent: Events): EventContainerModel
}

interface FentaRelEventHandler : EventHandler2 {
    fun isSupportedEvrovioSdkEvent(event: Events): Boolean

    fun shouldSendEventToApp(event: Events): Boolean

    fun transformEventAndWrapWithEventContainerModel(rawEvent: Events): EventContainerModel
}

interface PushNotificationEventHandler : EventHandler2 {
    fun isSupportedEvrovioSdkEvent(event: Events): Boolean

    fun shouldSendEventToApp(event: Events): Boolean

    fun transformEventAndWrapWithEventContainerModel(rawEvent: Events): EventContainerModel
}

interface VpnEventHandler : EventHandler2 {
    fun isSupportedEvrovioSdkEvent(event: Events): Boolean

    fun shouldSendEventToApp(event: Events): Boolean

    fun transformEventAndWrapWithEventContainerModel(rawEvent: Events): EventContainerModel
}

interface ZenlaVexEventHandler : EventHandler2 {
    fun isSupportedEvrovioSdkEvent(event: Events): Boolean

    fun shouldSendEventToApp(event: Events): Boolean

    fun transformEventAndWrapWithEventContainerModel(rawEvent: Events): EventContainerModel
}
