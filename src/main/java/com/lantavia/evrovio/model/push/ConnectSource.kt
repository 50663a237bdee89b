/*
 * Pairs nullable device and app ids read from the device_id and app_id keys.
 */
package com.lantavia.evrovio.model.push

import com.squareup.moshi.Json

data class ConnectSource(
    @Json(name = "device_id") val deviceId: String?,
    @Json(name = "app_id") val appId: String?
)
