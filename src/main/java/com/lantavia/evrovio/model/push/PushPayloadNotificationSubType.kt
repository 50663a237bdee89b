/*
 * Turns a payload's notification subtype string into a constant, with NOT_SUPPORTED as the
 * fallback.
 */
package com.lantavia.evrovio.model.push

enum class PushPayloadNotificationSubType(val type: String) {
    NEED_MORE_TIME("need_more_time"),
    NOT_SUPPORTED("NOT_SUPPORTED");
    companion object {
        fun fromString(notificationSubType: String?): PushPayloadNotificationSubType {
            // Matching is exact on type, so null or "Need_More_Time" gives NOT_SUPPORTED.
            return notificationSubType?.let { it ->
                entries.firstOrNull { it.type == notificationSubType } ?: NOT_SUPPORTED
            } ?: NOT_SUPPORTED
        }
    }
}
