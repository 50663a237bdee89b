/*
 * Sends one event to every handler in the list. Each handler that reports itself supported gets
 * its own coroutine on Dispatchers.Default in the given scope; unsupported handlers are only
 * logged. handleEvent returns right after launching, so handlers run concurrently, in no fixed
 * order, and the emitter callback may be called from background threads.
 */
package app.events3

import app.evrovio.Logger
import app.evrovio.PluginTag
import app.evrovio.ScopeOwner
import com.lantavia.evrovio.model.events.EventContainerModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EventHandlersController(private val eventHandlers: List<EventHandler2>,
                                       private val serviceCoroutineScope: ScopeOwner) {

    fun handleEvent(eventId: String,
                    eventModelJson: String,
                    inForeground: Boolean,
                    eventEmitter: (EventContainerModel, Boolean) -> Unit) {
        Logger.debug(PluginTag.className, "EventHandlersController handleEvent $eventId, inForeground $inForeground")

        eventHandlers.forEach { handler ->
            if (handler.isSupportedEventHandler()) {
                // isSupportedEventHandler runs on the caller's thread before the launch, so only
                // processEvent runs inside the coroutine.
                serviceCoroutineScope.launch(Dispatchers.Default) {
                    handler.processEvent(eventId, eventModelJson, inForeground, eventEmitter)
                }
            } else {
                Logger.debug(PluginTag.className, "EventHandlersController - unsupported event handler: $handler")
            }
        }
    }
}
