/*
 * Immutable billing details (cycle, date and an optional auto-renew flag) built from subscription
 * data, with value-based equality.
 */
package app.account2;

import kotlin.jvm.internal.Intrinsics;

public final class Metadata {
    private final int billingCycle;
    private final long billingDate;
    /**
     * Boxed Boolean, so an unknown value can be null; equals treats two nulls as equal and
     * hashCode adds 0 for null.
     */
    private final Boolean autoRenew;

    public Metadata(int billingCycle, long billingDate, Boolean autoRenew) {
        this.billingCycle = billingCycle;
        this.billingDate = billingDate;
        this.autoRenew = autoRenew;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Metadata)) {
            return false;
        }
        Metadata metadata = (Metadata) obj;
        if (this.billingCycle != metadata.billingCycle) {
            return false;
        }
        if (this.billingDate != metadata.billingDate) {
            return false;
        }
        return Intrinsics.areEqual(this.autoRenew, metadata.autoRenew);
    }

    public int hashCode() {
        // Example: billingCycle 1 and billingDate 0 give (1 * 31 + 0) * 31 = 961, plus 0 for a
        // null autoRenew.
        int hashCode = ((this.billingCycle * 31) + Long.hashCode(this.billingDate)) * 31;
        Boolean autoRenew = this.autoRenew;
        return hashCode + (autoRenew == null ? 0 : autoRenew.hashCode());
    }

    public String toString() {
        return "Metadata(billingCycle=" + this.billingCycle + ", billingDate=" + this.billingDate + ", autoRenew=" + this.autoRenew + ")";
    }
}
