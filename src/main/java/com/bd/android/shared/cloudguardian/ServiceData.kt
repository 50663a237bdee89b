/*
 * Mutable per-service record: state, open timestamp defaulting to 0, failure and success lists,
 * ongoing-request flag.
 */
package com.bd.android.shared.cloudguardian

import java.util.ArrayList

internal data class ServiceData(
    var serviceState: CircuitBreakerState,
    var openStateTimestamp: Long = 0,
    val failedRequests: ArrayList<FailedRequestInfo> = ArrayList(),
    val succeededRequests: ArrayList<Long> = ArrayList(),
    var hasOngoingRequests: Boolean = false
)
