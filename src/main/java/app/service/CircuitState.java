/*
 * The three states a key moves through in CircuitBreaker.
 */
package app.service;

public enum CircuitState {
    CLOSED,
    OPEN,
    HALF_OPEN
}
