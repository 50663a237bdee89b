/*
 * Classifies a push payload's topic as EVENT, NOTIFICATION or NOT_SUPPORTED.
 */
package com.lantavia.evrovio.model.push

enum class PushPayloadTopicType(val type: String) {
    EVENT("event"),
    NOTIFICATION("notification"),
    NOT_SUPPORTED("NOT_SUPPORTED");
    companion object {
        fun fromString(topic: String?): PushPayloadTopicType {
            // Compares case-sensitively with type, so "Event" or null both give NOT_SUPPORTED.
            return topic?.let { it ->
                entries.firstOrNull { it.type == topic } ?: NOT_SUPPORTED
            } ?: NOT_SUPPORTED
        }
    }
}
