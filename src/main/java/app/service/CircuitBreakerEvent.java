/*
 * Message posted on the EventBus when a circuit opens or closes. On opening, throttling is true
 * and the event carries the service name and the failures as JSON objects. On closing, throttling
 * is false and errors is left null. Equality and hashing cover all three fields, with a null
 * errors list equal only to null and hashed as 0.
 */
package app.service;

import com.google.gson.JsonObject;
import java.util.List;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CircuitBreakerEvent {
    private final List<JsonObject> errors;
    private final String service;
    private final boolean throttling;

    public CircuitBreakerEvent(boolean throttling, String service, List<JsonObject> errors) {
        Intrinsics.checkNotNullParameter(service, "service");
        this.throttling = throttling;
        this.service = service;
        this.errors = errors;
    }

    /**
     * Bit 4 of mask drops the passed list and stores null, which is how CircuitBreaker builds its
     * close events.
     */
    public CircuitBreakerEvent(boolean throttling, String service, List errors, int mask, DefaultConstructorMarker marker) {
        this(throttling, service, (mask & 4) != 0 ? null : errors);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CircuitBreakerEvent)) {
            return false;
        }
        CircuitBreakerEvent circuitBreakerEvent = (CircuitBreakerEvent) obj;
        if (this.throttling != circuitBreakerEvent.throttling) {
            return false;
        }
        if (!Intrinsics.areEqual(this.service, circuitBreakerEvent.service)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.errors, circuitBreakerEvent.errors)) {
            return false;
        }
        return true;
    }

    public final List<JsonObject> getErrors() {
        return this.errors;
    }

    public final String getService() {
        return this.service;
    }

    public final boolean getThrottling() {
        return this.throttling;
    }

    public int hashCode() {
        int throttlingHash = this.throttling ? 1 : 0;
        // Lists compare and hash element by element, so two open events with the same failures in
        // the same order are equal.
        int hashCode = (((throttlingHash * 31) + this.service.hashCode()) * 31) + (this.errors == null ? 0 : this.errors.hashCode());
        return hashCode;
    }

    public String toString() {
        return "CircuitBreakerEvent(throttling=" + this.throttling + ", service=" + this.service + ", errors=" + this.errors + ")";
    }
}
