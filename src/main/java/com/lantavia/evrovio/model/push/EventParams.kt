/*
 * Groups an optional path, Destination and action id from the action_id key.
 */
package com.lantavia.evrovio.model.push

import com.squareup.moshi.Json

data class EventParams(
    val path: String?,
    val destination: com.lantavia.evrovio.model.push.Destination?,
    @Json(name = "action_id") val actionId: String?
)
