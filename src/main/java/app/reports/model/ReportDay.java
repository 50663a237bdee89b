package app.reports.model;

import com.lantavia.security.FeatureUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public final class ReportDay {
    private static int offsetDays;

    public static final ReportDay INSTANCE = new ReportDay();

    private ReportDay() {
    }

    /**
     * setMalwareStats and setWebSecStats build their per-day keys from this value. The offset is
     * truncated to an int.
     */
    public final DateTime getToday() {
        DateTime now = DateTime.K(DateTimeZone.o);
        int timeOffset = (int) FeatureUtils.getTimeOffset();

        return now.N(timeOffset).c0().L(offsetDays).c0();
    }
}
