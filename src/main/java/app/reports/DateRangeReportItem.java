/*
 * A report list entry that carries its own local start and end time plus a mutable expanded flag,
 * turns that range into text and decides whether sharing is offered. The base report (what
 * getReport returns) is lastWeekReport. The masked constructor fills in the values its mask marks,
 * using the report argument, and then delegates to the full constructor.
 */
package app.reports;

import android.content.Context;
import android.text.format.DateUtils;

import app.attrs.AppServices;
import app.reports.model.Report;

import com.lantavia.security.AppConfig;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DateRangeReportItem extends ReportItem {

    private final long startMillis;
    private final long endMillis;
    private boolean expanded;

    public DateRangeReportItem(
            Report lastWeekReport,
            Report report,
            long startMillis,
            long endMillis,
            boolean expanded) {
        super(lastWeekReport);
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.expanded = expanded;
    }

    // Omitted arguments (flagged in mask) are taken from the report, or 0 / false when there is none.
    public DateRangeReportItem(
            Report lastWeekReport,
            Report report,
            long startMillis,
            long endMillis,
            boolean expanded,
            int mask,
            DefaultConstructorMarker marker) {
        // Bit 4 marks the start, 8 the end and 16 the flag. For example, mask 16 with a non-null
        // report makes expanded true, and with a null report false.
        this(lastWeekReport, report, (mask & 4) != 0 ? report != null ? report.getLocalStartTime() : 0L : startMillis, (mask & 8) != 0 ? report != null ? report.getLocalEndTime() : 0L : endMillis, (mask & 16) != 0 ? report != null : expanded);
    }

    public final boolean isExpanded() {
        return this.expanded;
    }

    public final void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public final String formatRange(Context ctx) {
        long start = this.startMillis;
        long end = this.endMillis;
        // Text is produced only when start is at least 1 and strictly before end. A start of 0, or
        // a start equal to end, yields an empty string.
        return ((1 > start ? 1 : (1 == start ? 0 : -1)) <= 0 && (start > end ? 1 : (start == end ? 0 : -1)) < 0) ? DateUtils.formatDateRange(ctx, start, end, 65544) : "";
    }

    /**
     * All three must hold: the share config flag is set, the card settings lack CARD_SHARE, and
     * the account is not restricted.
     */
    public final boolean isShareAllowed() {
        return AppConfig.hasShare && !AppServices.getCardSettings().contains("CARD_SHARE") && !AppServices.getAccountSettings().isRestricted();
    }
}
