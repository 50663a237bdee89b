/*
 * Holds per-service bookkeeping: a CircuitState, an open-state timestamp, a list of
 * FailedRequestInfo, a list of Long values for succeeded requests, and an ongoing-requests flag.
 * The state, timestamp and flag change through setters. Both lists are final references returned
 * as-is by their getters, so any change to them is made in place on this object's lists. Equality
 * and hashing cover all five fields, including list contents.
 */
package app.service;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

final class ServiceData {
    private final ArrayList<FailedRequestInfo> failedRequests;
    private final ArrayList<Long> succeededRequests;
    private boolean hasOngoingRequests;
    private long openStateTimestamp;
    private CircuitState serviceState;

    /**
     * serviceState and both lists go through Kotlin's checkNotNullParameter, which throws on null;
     * the timestamp and flag are primitives with no check.
     */
    public ServiceData(CircuitState serviceState, long openStateTimestamp, ArrayList<FailedRequestInfo> failedRequests, ArrayList<Long> succeededRequests, boolean hasOngoingRequests) {
        Intrinsics.checkNotNullParameter(serviceState, "serviceState");
        Intrinsics.checkNotNullParameter(failedRequests, "failedRequests");
        Intrinsics.checkNotNullParameter(succeededRequests, "succeededRequests");
        this.serviceState = serviceState;
        this.openStateTimestamp = openStateTimestamp;
        this.failedRequests = failedRequests;
        this.succeededRequests = succeededRequests;
        this.hasOngoingRequests = hasOngoingRequests;
    }

    /**
     * Bit 1 is never tested, so serviceState is always required; bit 2 gives timestamp 0, bits 4
     * and 8 give fresh empty lists, and bit 16 gives false. Example: mask 30 (2 + 4 + 8 + 16)
     * yields the given state, timestamp 0, two new lists and no ongoing requests.
     */
    public ServiceData(CircuitState serviceState, long openStateTimestamp, ArrayList failedRequests, ArrayList succeededRequests, boolean hasOngoingRequests, int mask, DefaultConstructorMarker marker) {
        this(serviceState, (mask & 2) != 0 ? 0L : openStateTimestamp, (mask & 4) != 0 ? new ArrayList() : failedRequests, (mask & 8) != 0 ? new ArrayList() : succeededRequests, (mask & 16) != 0 ? false : hasOngoingRequests);
    }

    public final ArrayList<FailedRequestInfo> getFailedRequests() {
        return this.failedRequests;
    }

    public final boolean getHasOngoingRequests() {
        return this.hasOngoingRequests;
    }

    public final long getOpenStateTimestamp() {
        return this.openStateTimestamp;
    }

    public final CircuitState getServiceState() {
        return this.serviceState;
    }

    public final ArrayList<Long> getSucceededRequests() {
        return this.succeededRequests;
    }

    @Override
    public boolean equals(Object other0) {
        if (ServiceData.this == other0) {
            return true;
        } else if (!(other0 instanceof ServiceData)) {
            return false;
        } else {
            final ServiceData other;
            other = (ServiceData) other0;
            // serviceState is compared by identity, and the lists by element-wise equality through
            // Intrinsics.areEqual.
            if (serviceState != other.serviceState) {
                return false;
            } else if (openStateTimestamp != other.openStateTimestamp) {
                return false;
            } else if (!Intrinsics.areEqual(failedRequests, other.failedRequests)) {
                return false;
            } else if (!Intrinsics.areEqual(succeededRequests, other.succeededRequests)) {
                return false;
            } else if (hasOngoingRequests != other.hasOngoingRequests) {
                return false;
            } else {
                return true;
            }
        }
    }

    public final void setHasOngoingRequests(boolean hasOngoingRequests) {
        ServiceData.this.hasOngoingRequests = hasOngoingRequests;
    }

    public final void setOpenStateTimestamp(long openStateTimestamp) {
        this.openStateTimestamp = openStateTimestamp;
    }

    /**
     * Rejects null the same way the constructor does, so serviceState is never null.
     */
    public final void setServiceState(CircuitState serviceState) {
        Intrinsics.checkNotNullParameter(serviceState, "<set-?>");
        this.serviceState = serviceState;
    }

    @Override
    public int hashCode() {
        // Because the lists are hashed by content, this value changes whenever a request is added
        // to or removed from either list.
        return ((((serviceState.hashCode() * 31 + Long.hashCode(openStateTimestamp)) * 31 + failedRequests.hashCode()) * 31 + succeededRequests.hashCode()) * 31) + (hasOngoingRequests ? 1 : 0);
    }

    @Override
    public String toString() {
        return "ServiceData(serviceState=" + serviceState + ", openStateTimestamp=" + openStateTimestamp + ", failedRequests=" + failedRequests + ", succeededRequests=" + succeededRequests + ", hasOngoingRequests=" + hasOngoingRequests + ")";
    }
}
