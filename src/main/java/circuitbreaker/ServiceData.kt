/*
 * Mutable per-key circuit state, changed by CircuitBreaker2 only while it holds its mutex.
 */
package circuitbreaker

import app.service.CircuitState

internal data class ServiceData(
    var serviceState: CircuitState,
    var openStateTimestamp: Long = 0L,
    val failedRequests: ArrayList<FailedRequestInfo> = ArrayList(),
    val succeededRequests: ArrayList<Long> = ArrayList(),
    var hasOngoingRequests: Boolean = false,
)
