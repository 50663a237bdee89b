/*
 * Models the app-level part of a push payload, mapping snake_case JSON keys onto Kotlin properties
 * through Moshi's Json annotations.
 */
package com.lantavia.evrovio.model.push

import com.squareup.moshi.Json

/**
 * Only connectSource, connectTarget and topic have non-null types.
 */
data class AppFields(
    val event: String?, @Json(name = "event_params") val eventParams: EventParams?,
    @Json(name = "notification_id") val notificationId: String?,
    @Json(name = "notification_params") val notificationParams: NotificationParams?,
    @Json(name = "connect_source") val connectSource: ConnectSource,
    @Json(name = "connect_target") val connectTarget: ConnectTarget,
    val timestamp: Long?,
    val topic: String
)
