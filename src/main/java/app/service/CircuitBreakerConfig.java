/*
 * Immutable set of circuit-breaker settings: the failure count that opens a circuit, the success
 * count that closes it, the seconds before an open circuit lets a trial through, and whether
 * checks run at all. The values are fixed when a Builder constructor runs and are copied by build,
 * because the Builder has no setters.
 */
package app.service;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CircuitBreakerConfig {
    /**
     * When false, CircuitBreaker.allowRequest admits every call for the key without touching its
     * state.
     */
    private final boolean enabled;
    private final int failureThreshold;
    /**
     * In seconds, compared against the truncated number of seconds since the circuit opened.
     */
    private final int periodOpenToHalfOpen;
    private final int successThreshold;

    public static final class Builder {
        private boolean enabled;
        private int failureThreshold;
        private int periodOpenToHalfOpen;
        private int successThreshold;

        public Builder() {
            // Mask 15 sets all four bits, so the no-argument Builder gives 5, 5, 30 and enabled
            // true, and the zero arguments are ignored.
            this(0, 0, 0, false, 15, null);
        }

        public Builder(int failureThreshold, int successThreshold, int periodOpenToHalfOpen, boolean enabled) {
            this.failureThreshold = failureThreshold;
            this.successThreshold = successThreshold;
            this.periodOpenToHalfOpen = periodOpenToHalfOpen;
            this.enabled = enabled;
        }

        // Bits of mask select the defaults: 5, 5, 30 seconds and enabled
        public Builder(int failureThreshold, int successThreshold, int periodOpenToHalfOpen, boolean enabled, int mask, DefaultConstructorMarker marker) {
            this((mask & 1) != 0 ? 5 : failureThreshold, (mask & 2) != 0 ? 5 : successThreshold, (mask & 4) != 0 ? 30 : periodOpenToHalfOpen, (mask & 8) != 0 ? true : enabled);
        }

        /**
         * Two builders are equal when all four values match, which keeps equals consistent with
         * hashCode.
         */
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            Builder builder = (Builder) obj;
            if (this.failureThreshold != builder.failureThreshold) {
                return false;
            }
            if (this.successThreshold != builder.successThreshold) {
                return false;
            }
            if (this.periodOpenToHalfOpen != builder.periodOpenToHalfOpen) {
                return false;
            }
            if (this.enabled != builder.enabled) {
                return false;
            }
            return true;
        }

        public final CircuitBreakerConfig build() {
            // Passes null as the marker to reach the private constructor. Each call returns a new
            // config holding the current values.
            return new CircuitBreakerConfig(this.failureThreshold, this.successThreshold, this.periodOpenToHalfOpen, this.enabled, null);
        }

        public int hashCode() {
            // With the defaults 5, 5, 30 and true: ((5*31+5)*31+30)*31 = 154,690, plus 1 for
            // enabled gives 154,691.
            int result = ((((this.failureThreshold * 31) + this.successThreshold) * 31) + this.periodOpenToHalfOpen) * 31;
            int enabledHash = this.enabled ? 1 : 0;
            return result + enabledHash;
        }

        public String toString() {
            return "Builder(failureThreshold=" + this.failureThreshold + ", successThreshold=" + this.successThreshold + ", periodOpenToHalfOpen=" + this.periodOpenToHalfOpen + ", enabled=" + this.enabled + ")";
        }
    }

    private CircuitBreakerConfig(int failureThreshold, int successThreshold, int periodOpenToHalfOpen, boolean enabled) {
        this.failureThreshold = failureThreshold;
        this.successThreshold = successThreshold;
        this.periodOpenToHalfOpen = periodOpenToHalfOpen;
        this.enabled = enabled;
    }

    /**
     * The marker parameter only tells this public constructor apart from the private one and is
     * never read.
     */
    public CircuitBreakerConfig(int failureThreshold, int successThreshold, int periodOpenToHalfOpen, boolean enabled, DefaultConstructorMarker marker) {
        this(failureThreshold, successThreshold, periodOpenToHalfOpen, enabled);
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final int getFailureThreshold() {
        return this.failureThreshold;
    }

    public final int getPeriodOpenToHalfOpen() {
        return this.periodOpenToHalfOpen;
    }

    public final int getSuccessThreshold() {
        return this.successThreshold;
    }
}
