/*
 * Three circuit-breaker states: closed, open and half-open.
 */
package com.bd.android.shared.cloudguardian

enum class CircuitBreakerState {
    CLOSED,
    OPEN,
    HALF_OPEN
}
