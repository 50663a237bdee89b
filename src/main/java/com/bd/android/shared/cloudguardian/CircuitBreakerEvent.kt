package com.bd.android.shared.cloudguardian

import vm.k_2

/**
 * errors defaults to null, so an event may carry no error list.
 */
data class CircuitBreakerEvent(
    val throttling: Boolean,
    val service: String,
    val errors: List<k_2>? = null
)
