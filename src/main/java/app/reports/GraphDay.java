/*
 * One bar of a weekly graph: a scanned total, a day-of-week index and per-type detection details.
 * The constructor sums the details' counts into totalScanned, separately from scanned, so the two
 * can differ. For example, details with counts 2 and 3 give totalScanned 5, whatever scanned is.
 * Equality, hashing and toString use only scanned, the day index and the details.
 */
package app.reports;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.joda.time.DateTime;

public final class GraphDay {
    private final List<DetectionDetails> details;
    private final int dayOfWeekIndex;
    private int scanned;
    private int totalScanned;


    public GraphDay(int scanned, int dayOfWeekIndex, List<DetectionDetails> details) {
        this.scanned = scanned;
        this.dayOfWeekIndex = dayOfWeekIndex;
        this.details = details;
        int i = 0;
        for (DetectionDetails detectionDetails : details) {
            i += detectionDetails.getCount();
        }
        this.totalScanned = i;
    }

    /**
     * Moves the current date to dayOfWeekIndex within this week using Joda-Time, then formats that
     * date's weekday in the default locale. Joda-Time takes 1 for Monday through 7 for Sunday and
     * throws outside that range.
     */
    public final String getDayLabel() {
        Calendar dayCalendar = Calendar.getInstance();
        dayCalendar.setFirstDayOfWeek(Calendar.MONDAY);
        DateTime nowTime = DateTime.now();
        DateTime dateTime = nowTime.withDayOfWeek(this.dayOfWeekIndex);
        dayCalendar.setTimeInMillis(dateTime.getMillis());
        return (new SimpleDateFormat("EEEEE", Locale.getDefault()).format(dayCalendar.getTime())).toString();
    }

    public final int getTotalScanned() {
        return this.totalScanned;
    }

    /**
     * totalScanned is not part of equals or hashCode, so changing it leaves equality unchanged.
     */
    public final void setTotalScanned(int totalScanned) {
        this.totalScanned = totalScanned;
    }

    public final List<DetectionDetails> getDetails() {
        return this.details;
    }

    public final int getScanned() {
        return this.scanned;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof GraphDay)) {
                return false;
            } else {
                GraphDay otherDay = (GraphDay) other;
                if (this.scanned != otherDay.scanned) {
                    return false;
                } else if (this.dayOfWeekIndex != otherDay.dayOfWeekIndex) {
                    return false;
                } else if (!Objects.equals(this.details, otherDay.details)) {
                    return false;
                }
            }
        }

        return true;
    }

    public int hashCode() {
        int result = this.scanned;
        result = (result * 31
                + this.dayOfWeekIndex) * 31
                + this.details.hashCode();
        return result;
    }

    public String toString() {
        return "GraphDay(scanned=" + this.scanned + ", dayOfWeekIndex=" + this.dayOfWeekIndex + ", details=" + this.details + ')';
    }
}
