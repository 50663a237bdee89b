/*
 * Immutable holder for the push id returned by a successful dispatch, compared, hashed and printed
 * by that id alone; a null id hashes to 0.
 */
package app.account2;

import kotlin.jvm.internal.Intrinsics;

public final class PushResult {
    private final String pushId;

    public PushResult(String pushId) {
        this.pushId = pushId;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PushResult)) {
            return false;
        }
        return Intrinsics.areEqual(this.pushId, ((PushResult) obj).pushId);
    }

    public int hashCode() {
        String pushId = this.pushId;
        return pushId == null ? 0 : pushId.hashCode();
    }

    public String toString() {
        return "PushResult(pushId=" + this.pushId + ")";
    }
}
