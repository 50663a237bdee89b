/*
 * Immutable value object holding one configuration step: an action code, an error string resource
 * id, whether a permission should be requested, and the typed password. equals, hashCode and
 * toString cover all four fields, so two events with equal fields are interchangeable as map keys
 * or in comparisons.
 */
package antitheft;

import kotlin.jvm.internal.Intrinsics;

/** Event emitted while configuring anti-theft. */
public final class AtConfigureEvent {
    private final int action;
    private final int errorStringId;
    private final boolean requestPermission;

    private final String typedPass;

    public AtConfigureEvent(int action, int errorStringId, boolean requestPermission, String typedPass) {
        super();
        this.action = action;
        this.errorStringId = errorStringId;
        this.requestPermission = requestPermission;
        this.typedPass = typedPass;
    }

    public final int getAction() {
        return action;
    }

    public final int getErrorStringId() {
        return errorStringId;
    }

    public final boolean getRequestPermission() {
        return requestPermission;
    }

    public final String getTypedPass() {
        return typedPass;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof AtConfigureEvent)) {
            return false;
        } else {
            AtConfigureEvent event = (AtConfigureEvent) other;
            if (action != event.action) {
                return false;
            } else if (errorStringId != event.errorStringId) {
                return false;
            } else if (requestPermission != event.requestPermission) {
                return false;
            } else if (!Intrinsics.areEqual(typedPass, event.typedPass)) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        // Combines the fields with multiplier 31. For example, action 1, errorStringId 2 and
        // requestPermission true give ((1*31+2)*31+1)*31 = 31744, plus the hash of typedPass (0 when null).
        int result = ((action * 31 + errorStringId) * 31 + booleanHash(requestPermission)) * 31;
        return result + (typedPass == null ? 0 : typedPass.hashCode());
    }

    @Override
    public String toString() {
        return "AtConfigureEvent(action=" + action + ", errorStringId=" + errorStringId + ", requestPermission=" + requestPermission + ", typedPass=" + typedPass + ")";
    }

    /**
     * Maps true to 1 and false to 0. That is the 1 in the hashCode example above.
     */
    private static int booleanHash(boolean value) {
        return value ? 1 : 0;
    }
}
