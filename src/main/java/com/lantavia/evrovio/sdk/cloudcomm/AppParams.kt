/*
 * Carries one nullable level value that Gson reads from the JSON key level.
 */
package com.lantavia.evrovio.sdk.cloudcomm

import com.google.gson.annotations.SerializedName

data class AppParams(
    @SerializedName("level") val level: String?,
)
