/*
 * Read-only counts of threats, scans and blocked items for a report.
 */
package app.reports;

public interface CountsProvider {

    int getThreatCount();

    int getScanCount();

    int getBlockedCount();
}
