/*
 * Value object pairing an alive flag with the last response as a possibly null (Integer, String)
 * pair; equals, hashCode and toString cover both fields.
 */
package app.service;

import kotlin.Pair;

import kotlin.jvm.internal.Intrinsics;

public final class IsServiceAliveResponse {
    private final boolean isServiceAlive;
    /**
     * Not null-checked. equals uses Intrinsics.areEqual and hashCode maps null to 0, so a missing
     * response is a valid state.
     */
    private final Pair<Integer, String> lastResponse;

    public IsServiceAliveResponse(boolean isServiceAlive, Pair<Integer, String> lastResponse) {
        this.isServiceAlive = isServiceAlive;
        this.lastResponse = lastResponse;
    }

    public final Pair<Integer, String> getLastResponse() {
        return lastResponse;
    }

    public final boolean isServiceAlive() {
        return isServiceAlive;
    }

    @Override
    public boolean equals(Object other0) {
        if (IsServiceAliveResponse.this == other0) {
            return true;
        } else if (!(other0 instanceof IsServiceAliveResponse)) {
            return false;
        } else {
            final IsServiceAliveResponse other;
            other = (IsServiceAliveResponse) other0;
            if (isServiceAlive ^ other.isServiceAlive) {
                return false;
            } else if (!Intrinsics.areEqual(lastResponse, other.lastResponse)) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        // Example: alive with a null pair hashes to 31, not alive with a null pair hashes to 0,
        // and a non-null pair adds its own hash.
        return (((isServiceAlive ? 1 : 0) * 31) + (lastResponse == null ? 0 : lastResponse.hashCode()));
    }

    @Override
    public String toString() {
        return "IsServiceAliveResponse(isServiceAlive=" + isServiceAlive + ", lastResponse=" + lastResponse + ")";
    }
}
