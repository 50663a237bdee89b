/*
 * Holds circuit-breaker settings that cannot change after creation and can only be made through
 * the nested Builder. Each Builder setter returns the same builder so calls can be chained, and
 * build copies the values current at that moment.
 */
package com.bd.android.shared.cloudguardian

class CircuitBreakerConfig private constructor(
    val failureThreshold: Int,
    val successThreshold: Int,
    val periodOpenToHalfOpen: Int,
    val enabled: Boolean,
) {
    /**
     * Defaults apply when a setter is never called: thresholds of 5, a period of 30 and enabled
     * set to true. No value is range-checked, so zero or negative numbers pass through unchanged.
     */
    data class Builder(
        private var failureThreshold: Int = 5,
        private var successThreshold: Int = 5,
        private var periodOpenToHalfOpen: Int = 30,
        private var enabled: Boolean = true
    ) {
        fun failureThreshold(failureThreshold: Int) = apply { this.failureThreshold = failureThreshold }
        fun successThreshold(successThreshold: Int) = apply { this.successThreshold = successThreshold }
        fun periodOpenToHalfOpen(periodOpenToHalfOpen: Int) =
            apply { this.periodOpenToHalfOpen = periodOpenToHalfOpen }
        fun setEnabled(enabled: Boolean) = apply { this.enabled = enabled }
        fun build(): CircuitBreakerConfig = CircuitBreakerConfig(
            failureThreshold = failureThreshold,
            successThreshold = successThreshold,
            periodOpenToHalfOpen = periodOpenToHalfOpen,
            enabled = enabled
        )
    }
}
