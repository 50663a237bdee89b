/*
 * Sends each incoming event, as JSON, either straight to the Flutter event sink or to disk, and
 * always hands a serialized event on to the event handlers controller. Two flags and the sink
 * decide the path. isForegroundEventsDataFlow is set by the foreground and background switches,
 * and eventsEventSink is set by setForegroundEventsCommunicationParams. Events stored while
 * offline are replayed through the sink by handleResumeWithStoredEventsData. That replay runs at
 * most once until switchToBackgroundDataFlow clears the sink and resets the guard.
 */
package com.lantavia.evrovio.appanomaly.bridge.background_service.controller

import app.anomaly.storage.AppAnomalyOfflineJsonFilesManager
import app.evrovio.Logger
import app.evrovio.PluginTag
import app.evrovio.ScopeOwner
import app.events3.EventHandlersController
import io.flutter.plugin.common.EventChannel
import com.lantavia.appanomaly.sdk.commands.APP_ANOMALY
import com.lantavia.evrovio.bridge.sdkmodules.background_service.controller.AppAnomalyDataFlowManager
import com.lantavia.evrovio.model.events.EventContainerModel
import com.lantavia.evrovio.sdk.core.Events
import com.squareup.moshi.Moshi
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class AppAnomalyDataFlowManagerImpl(
	private val serviceCoroutineScope: ScopeOwner,
	private val jsonFilesManager: AppAnomalyOfflineJsonFilesManager,
	private val eventHandlersController: EventHandlersController,
	private val moshi: Moshi,
) : AppAnomalyDataFlowManager {

	/**
	 * Events go out live only when this is non-null and the foreground flag is set; with the flag
	 * set but no sink, events still go to disk.
	 */
	var eventsEventSink: EventChannel.EventSink? = null

	private var isForegroundEventsDataFlow = false

	/**
	 * Stops repeated resume calls from starting more replays; only switchToBackgroundDataFlow
	 * clears it.
	 */
	private var isAlreadySendingStoredEvents: Boolean = false

	private fun resetAllForegroundCommunicationParams() {
		resetForegroundEventsCommunicationParams()
	}

	private fun resetForegroundEventsCommunicationParams() {
		eventsEventSink = null
	}

	@Suppress("TooGenericExceptionCaught")
	override fun handleEventDataFlow(
		eventModel: EventContainerModel,
		shouldNotSendEventToApp: Boolean,
		eventEmitter: (EventContainerModel, Boolean) -> Unit
	) {

		// If serialization fails the method returns early, so the event is not sent, not stored
		// and not passed to the handlers.
		val eventModelJson: String? = try {
			moshi.adapter(EventContainerModel::class.java).toJson(eventModel)
		} catch (exception: Exception) {
			Logger.error(
				"${PluginTag.getClassName()} events delegate",
				"AppAnomalyDataFlowManager Error when trying to serialize received event: ${eventModel.event}",
				exception
			)
			null
		}

		if (eventModelJson == null) {
			Logger.warn(
				"${PluginTag.getClassName()} events delegate",
				"AppAnomalyDataFlowManager Error when trying to handle received event: ${eventModel.event}",
			)
			return
		}

		// The runtime class name of the wrapped event serves as the storage key and the handler
		// identifier.
		val eventId = eventModel.event::class.java.name

		if (shouldNotSendEventToApp) {
			Logger.debug(
				PluginTag.getClassName(),
				"$eventId - AppAnomalyDataFlowManager event data flow - Should Not Send Event To App"
			)
		} else {
			if (isForegroundEventsDataFlow && eventsEventSink != null) {
				Logger.debug(
					PluginTag.getClassName(),
					"$eventId - AppAnomalyDataFlowManager event data flow - online"
				)
				eventsEventSink?.success(eventModelJson)
			} else {
				Logger.debug(
					PluginTag.getClassName(),
					"$eventId - AppAnomalyDataFlowManager event data flow - offline"
				)
				// Kept on disk until the stored events can be sent in the foreground data flow
				serviceCoroutineScope.launch(Dispatchers.IO) {
					jsonFilesManager.storeEventJsonString(
						eventId, eventModelJson
					)
				}
			}
		}

		// Runs whether the event was sent live, stored or suppressed, and receives the current
		// foreground flag.
		eventHandlersController.handleEvent(
			eventId,
			eventModelJson,
			isForegroundEventsDataFlow,
			eventEmitter
		)
	}

	override fun handleResumeWithStoredEventsData() {
		// Replay needs the foreground flow, so stored events are not read back while the manager
		// is in the background.
		if (isForegroundEventsDataFlow && !isAlreadySendingStoredEvents) {
			isAlreadySendingStoredEvents = true
			serviceCoroutineScope.launch(Dispatchers.IO) {
				jsonFilesManager.readAndSendEventJsonStrings { eventJsonString ->
					eventJsonString?.let {
						// The callback runs on an IO thread, so each send is posted to the main
						// looper. The sink is read when the post runs, so if the flow has gone to
						// the background by then, the event is dropped.
						Handler(Looper.getMainLooper()).post {
							eventsEventSink?.success(it)
						}
					}
				}
			}
		}
	}

	override fun isSupportedDataFlow(): Boolean {
		return true
	}

	override fun needsRedirectToDedicatedDataFlow(event: Events): Boolean {
		// Only APP_ANOMALY.EVT_ALERT is redirected to this flow.
		return event is APP_ANOMALY.EVT_ALERT
	}

	override fun setForegroundEventsCommunicationParams(activeEventSink: EventChannel.EventSink?) {
		eventsEventSink = activeEventSink
	}

	override fun switchToBackgroundDataFlow() {
		isForegroundEventsDataFlow = false
		isAlreadySendingStoredEvents = false

		resetAllForegroundCommunicationParams()
		// The sink is already cleared, so events arriving after this take the offline branch.
		jsonFilesManager.disable()

		Logger.debug(
			PluginTag.getClassName(),
			"AppAnomalyDataFlowManager switchToBackgroundDataFlow"
		)

	}

	override fun switchToEventsForegroundDataFlow() {
		isForegroundEventsDataFlow = true
		jsonFilesManager.enable()

		Logger.debug(
			PluginTag.getClassName(),
			"AppAnomalyDataFlowManager switchToEventsForegroundDataFlow"
		)
	}
}
