/*
 * Holds non-null profile name and id strings read from profile_name and profile_id.
 */
package com.lantavia.evrovio.model.push

import com.squareup.moshi.Json

data class Data(@Json(name = "profile_name") val profileName: String, @Json(name = "profile_id") val profileId: String)
