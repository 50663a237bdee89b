package com.lantavia.evrovio.sdk.cloudcomm

import com.squareup.moshi.Json

/**
 * The response to any push requests
 */
data class PushResult(
    @field:Json(name = "pushId") val pushId: String?
)
