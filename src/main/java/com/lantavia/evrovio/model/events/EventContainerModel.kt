package com.lantavia.evrovio.model.events

import com.lantavia.evrovio.sdk.core.Events
import rn.g_2

/**
 * Wraps an event with its timestamp. handledByNative defaults to false.
 */
internal data class EventContainerModel(
    @g_2(name = "handled_by_native") val handledByNative: Boolean = false,
    val timestamp: Long,
    val event: Events
)
