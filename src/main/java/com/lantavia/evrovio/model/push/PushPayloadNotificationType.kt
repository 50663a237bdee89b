/*
 * Resolves a notification type string from a push payload, where only "ncc" maps to NCC.
 */
package com.lantavia.evrovio.model.push

enum class PushPayloadNotificationType(val type: String) {
    NCC("ncc"),
    NOT_SUPPORTED("NOT_SUPPORTED");
    companion object {
        fun fromString(notificationType: String?): PushPayloadNotificationType {
            // Null or any other string, such as "NCC", falls back to NOT_SUPPORTED.
            return notificationType?.let { it ->
                entries.firstOrNull { it.type == notificationType } ?: NOT_SUPPORTED
            } ?: NOT_SUPPORTED
        }
    }
}
