/*
 * Maps an event string from a push payload to a constant, matching the type field exactly.
 */
package com.lantavia.evrovio.model.push

enum class PushPayloadEventType(val type: String) {
    DEVICE_REMOVED("device_removed"),
    NOT_SUPPORTED("NOT_SUPPORTED");
    companion object {
        fun fromString(event: String?): PushPayloadEventType {
            return event?.let {
                // A null or unknown string, such as "DEVICE_REMOVED" in capitals, yields
                // NOT_SUPPORTED.
                entries.firstOrNull { it.type == event } ?: NOT_SUPPORTED
            } ?: NOT_SUPPORTED
        }
    }
}
