/*
 * A base list entry wrapping one report, with a date-range formatter and a percent-change helper
 * that subclasses use.
 */
package app.reports;

import android.content.Context;
import android.text.format.DateUtils;

import app.reports.model.Report;

import java.util.Objects;

public class ReportItem {
    private final Report report;

    /**
     * Two items are equal when both are ReportItems with equal reports. Neither the class nor
     * subclass fields are compared, so two item kinds built on the same report are equal.
     */
    public boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof ReportItem)) {
                return false;
            }

            if (!Objects.equals(this.report, ((ReportItem) other).report)) {
                return false;
            }
        }

        return true;
    }

    public ReportItem(Report report) {
        this.report = report;
    }

    /**
     * Returns |current − previous| / previous × 100, or 0 when either value is 0 or the two are
     * equal. For example, 12 and 8 give 50.0.
     */
    public final double percentChange(int current, int previous) {
        return current != 0 && previous != 0 && current != previous ? (double) Math.abs(current - previous) / (double) previous * 100.0D : 0.0D;
    }

    public String getDateRangeText(Context ctx) {
        return DateUtils.formatDateRange(ctx, this.report.getLocalStartTime(), this.report.getLocalEndTime(), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_NO_YEAR);
    }

    public final Report getReport() {
        return this.report;
    }
}
