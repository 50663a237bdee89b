/*
 * A report list entry holding the report's Wi-Fi total and unsecured counts, copied once in the
 * constructor; the report must be non-null.
 */
package app.reports;

import app.reports.model.Report;

public final class ReportCountsItem extends ReportItem {
    private final int wiFiTotal;
    private final int wiFiUnsecured;

    public ReportCountsItem(Report report) {
        super(report);
        this.wiFiTotal = report.getWiFiTotal();
        this.wiFiUnsecured = report.getWiFiUnsecured();
    }

    public final int getWiFiTotal() {
        return this.wiFiTotal;
    }

    public final int getWiFiUnsecured() {
        return this.wiFiUnsecured;
    }
}
