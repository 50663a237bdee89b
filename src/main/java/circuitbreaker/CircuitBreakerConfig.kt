/*
 * Holds the per-key settings that CircuitBreaker2 reads: failure and success thresholds, open
 * period in seconds, and an enabled switch. Instances are created only through Builder.
 */
package circuitbreaker

class CircuitBreakerConfig private constructor(
    val failureThreshold: Int,
    val successThreshold: Int,
    val periodOpenToHalfOpen: Int,
    val enabled: Boolean,
) {
    /**
     * Defaults are 5 failures, 5 successes, a 30-second open period, and enabled.
     */
    data class Builder(
        private var failureThreshold: Int = 5,
        private var successThreshold: Int = 5,
        private var periodOpenToHalfOpen: Int = 30,
        private var enabled: Boolean = true,
    ) {
        fun build() = CircuitBreakerConfig(
            failureThreshold = failureThreshold,
            successThreshold = successThreshold,
            periodOpenToHalfOpen = periodOpenToHalfOpen,
            enabled = enabled
        )
    }
}
