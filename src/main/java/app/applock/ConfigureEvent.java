/*
 * Holds an immutable value made of an action code, an error string resource id, a
 * permission-request flag and typed password text. Like a Kotlin data class, it defines equals,
 * hashCode and toString over all four fields.
 */
package app.applock;

import kotlin.jvm.internal.Intrinsics;

public final class ConfigureEvent {
    private final int action;
    private final int errorStringId;
    private final boolean requestPermission;
    private final String typedPass;

    public ConfigureEvent(int action, int errorStringId, boolean requestPermission, String typedPass) {
        this.action = action;
        this.errorStringId = errorStringId;
        this.requestPermission = requestPermission;
        this.typedPass = typedPass;
    }

    public final int getAction() {
        return this.action;
    }

    public final int getErrorStringId() {
        return this.errorStringId;
    }

    public final boolean isRequestPermission() {
        return this.requestPermission;
    }

    public final String getTypedPass() {
        return this.typedPass;
    }

    /**
     * Fields are compared in declaration order and the check stops at the first difference.
     * typedPass is compared with Intrinsics.areEqual, which treats two nulls as equal.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ConfigureEvent)) {
            return false;
        } else {
            ConfigureEvent event = (ConfigureEvent) other;
            if (this.action != event.action) {
                return false;
            } else if (this.errorStringId != event.errorStringId) {
                return false;
            } else if (this.requestPermission != event.requestPermission) {
                return false;
            } else if (!Intrinsics.areEqual(this.typedPass, event.typedPass)) {
                return false;
            } else {
                return true;
            }
        }
    }

    public int hashCode() {
        // Folds the fields in the same order as equals, multiplying by 31 at each step, so equal
        // events hash alike. Example: action 2, errorStringId 5 and requestPermission true give
        // (2*31+5)*31 = 2077, plus 1 is 2078, times 31 is 64418, and then typedPass's hash is
        // added.
        int result = (this.action * 31 + this.errorStringId) * 31;
        byte requestPermissionHash = (byte) (this.requestPermission ? 1 : 0);
        int combined = (result + requestPermissionHash) * 31;
        return combined + this.typedPass.hashCode();
    }

    /**
     * Lists all four fields in declaration order inside parentheses.
     */
    public String toString() {
        int action = this.action;
        int errorStringId = this.errorStringId;
        boolean requestPermission = this.requestPermission;
        String typedPass = this.typedPass;
        StringBuilder sb = new StringBuilder();
        sb.append("AlConfigureEvent(action=");
        sb.append(action);
        sb.append(", errorStringId=");
        sb.append(errorStringId);
        sb.append(", requestPermission=");
        sb.append(requestPermission);
        sb.append(", typedPass=");
        sb.append(typedPass);
        sb.append(")");
        return sb.toString();
    }
}
