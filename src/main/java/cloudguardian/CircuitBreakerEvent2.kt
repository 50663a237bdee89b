package cloudguardian

/**
 * What CircuitBreaker2 dispatches when a service's circuit changes.
 */
sealed class CircuitBreakerEvent2 {
    /**
     * isOn: the service is now throttled (its circuit opened), or no longer (it closed again);
     * errors: the failures that opened it.
     */
    data class ThrottleEvent(
        val isOn: Boolean,
        val microserviceName: String,
        val errors: List<ErrorItem>,
    ) : CircuitBreakerEvent2()
}
