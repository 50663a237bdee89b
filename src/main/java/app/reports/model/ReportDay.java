/*
 * Gives the report's calendar day as a UTC midnight: now in UTC, shifted by FeatureUtils'
 * millisecond offset, moved by offsetDays days, then truncated to start of day.
 */
package app.reports.model;

import com.lantavia.security.FeatureUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public final class ReportDay {
    private static int offsetDays;

    public static final ReportDay INSTANCE = new ReportDay();

    private ReportDay() {
    }

    public final DateTime getToday() {
        DateTime now = DateTime.now(DateTimeZone.UTC);
        int timeOffset = (int) FeatureUtils.getTimeOffset();

        return now.plusMillis(timeOffset).withTimeAtStartOfDay().plusDays(offsetDays).withTimeAtStartOfDay();
    }
}
