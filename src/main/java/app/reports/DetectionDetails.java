/*
 * Immutable pair of a detection count and the string resource id that labels its type;
 * ReportSummary adds one per nonzero type to each GraphDay. equals and hashCode both use both
 * fields, with the hash built as count * 31 + labelResId, so equal pairs hash alike.
 */
package app.reports;

public final class DetectionDetails {

    private final int count;
    private final int labelResId;

    public final int getCount() {
        return this.count;
    }

    public final int getLabelResId() {
        return this.labelResId;
    }

    public DetectionDetails(int count, int labelResId) {
        this.count = count;
        this.labelResId = labelResId;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof DetectionDetails)) {
            return false;
        } else {
            DetectionDetails details = (DetectionDetails) other;
            if (this.count != details.count) {
                return false;
            } else {
                return this.labelResId == details.labelResId;
            }
        }
    }

    public int hashCode() {
        return this.count * 31 + this.labelResId;
    }

    public String toString() {
        return "DetectionDetails(count=" + this.count + ", labelResId=" + this.labelResId + ")";
    }

}
