/*
 * Pairs an event with a timestamp and a handled_by_native flag that defaults to false.
 */
package com.lantavia.evrovio.model.events

import com.lantavia.evrovio.sdk.core.Events
import com.squareup.moshi.Json

data class EventContainerModel(
    @Json(name = "handled_by_native") val handledByNative: Boolean = false,
    val timestamp: Long,
    val event: Events
)
