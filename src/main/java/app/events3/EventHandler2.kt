/*
 * Declares a handler that reports whether it is supported and suspends while it processes an
 * event, emitting results through a callback.
 */
package app.events3

import com.lantavia.evrovio.model.events.EventContainerModel

interface EventHandler2 {
    fun isSupportedEventHandler(): Boolean
    suspend fun processEvent(eventId: String, eventModelJson: String, inForeground: Boolean, eventEmitter: (EventContainerModel, Boolean) -> Unit)
}
