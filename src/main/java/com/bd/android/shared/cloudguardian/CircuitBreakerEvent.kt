/*
 * Event carrying a service name, a throttling flag and optional JSON errors.
 */
package com.bd.android.shared.cloudguardian

import com.google.gson.JsonObject

data class CircuitBreakerEvent(
    val throttling: Boolean,
    val service: String,
    val errors: List<JsonObject>? = null
)
