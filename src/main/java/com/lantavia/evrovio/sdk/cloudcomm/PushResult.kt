package com.lantavia.evrovio.sdk.cloudcomm

import json.JsonField

/**
 * The response to any push requests
 */
data class PushResult(
    @field:JsonField("pushId") val pushId: String?
)
