/*
 * Record of one failed call kept by CircuitBreaker. Whether httpErrorCode is null decides which
 * value gets reported: with an HTTP code the message is used, and without one the numeric code.
 * Any of the three may be null.
 */
package app.service;

import kotlin.jvm.internal.Intrinsics;

final class FailedRequestInfo {
    private final String error;
    private final Integer errorCode;
    private final Integer httpErrorCode;
    /**
     * Has no getter and takes part only in equals, hashCode and toString. Two failures with the
     * same details at different times are therefore not equal.
     */
    private final long timestamp;

    public FailedRequestInfo(long timestamp, String error, Integer errorCode, Integer httpErrorCode) {
        this.timestamp = timestamp;
        this.error = error;
        this.errorCode = errorCode;
        this.httpErrorCode = httpErrorCode;
    }

    public final String getError() {
        return this.error;
    }

    public final Integer getErrorCode() {
        return this.errorCode;
    }

    public final Integer getHttpErrorCode() {
        return this.httpErrorCode;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FailedRequestInfo)) {
            return false;
        }
        FailedRequestInfo failedRequestInfo = (FailedRequestInfo) obj;
        if (this.timestamp != failedRequestInfo.timestamp) {
            return false;
        }
        if (!Intrinsics.areEqual(this.error, failedRequestInfo.error)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.errorCode, failedRequestInfo.errorCode)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.httpErrorCode, failedRequestInfo.httpErrorCode)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Hashes timestamp, error, errorCode and httpErrorCode in that order, multiplying by 31
        // between them, and a null field adds 0.
        int hashCode = Long.hashCode(this.timestamp) * 31;
        String error = this.error;
        int errorHash = error == null ? 0 : error.hashCode();
        Integer errorCode = this.errorCode;
        int combined = (((hashCode + errorHash) * 31) + (errorCode == null ? 0 : errorCode.hashCode())) * 31;
        Integer httpErrorCode = this.httpErrorCode;
        int httpErrorCodeHash = 0;
        if (httpErrorCode != null) {
            httpErrorCodeHash = httpErrorCode.hashCode();
        }
        return combined + httpErrorCodeHash;
    }

    public String toString() {
        return "FailedRequestInfo(timestamp=" + this.timestamp + ", error=" + this.error + ", errorCode=" + this.errorCode + ", httpErrorCode=" + this.httpErrorCode + ")";
    }
}
