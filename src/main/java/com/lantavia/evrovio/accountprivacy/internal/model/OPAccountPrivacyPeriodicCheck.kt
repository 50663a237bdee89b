/*
 * Moshi model for the periodic check, read from "is_enabled" and "days".
 */
package com.lantavia.evrovio.accountprivacy.internal.model

import com.squareup.moshi.Json

data class OPAccountPrivacyPeriodicCheck(
    @Json(name = "is_enabled")
    val isEnabled: Boolean,
    @Json(name = "days")
    val days: Int
)
