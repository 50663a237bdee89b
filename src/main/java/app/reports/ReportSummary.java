/*
 * Builds the web-protection summary of a Report: totals, a per-day bar list for a graph, and the
 * change against the previous period. The constructor does all the work once. Each daily entry of
 * the report is a list of counts by detection type, paired by position with
 * ReportUtils.getDetectionTypeIds() and with the weekday list from ReportPrefs. Results are read
 * through getters and the CountsProvider methods.
 */
package app.reports;

import com.bd.android.shared.BDUtils;
import com.chilisecurity.security.R;

import app.reports.model.Report;
import app.reports.model.ReportPrefs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ReportSummary extends ReportItem implements CountsProvider {

    private final boolean enabled;
    private final int threatCount;
    private final int blockedCount;
    private final int scanCount;
    private final List<GraphDay> bars;
    private final double blockedRatio;
    private final double threatRatio;
    private final boolean threatsIncreased;
    private final boolean blockedIncreased;

    @Override
    public int getThreatCount() {
        return this.threatCount;
    }

    @Override
    public int getScanCount() {
        return this.scanCount;
    }

    @Override
    public int getBlockedCount() {
        return blockedCount;
    }

    /**
     * Takes a detection type id, not a count. Ids 4, 5, 6, 8 and 9 have their own labels; any
     * other id, such as 1 or 3, falls back to the generic infected label.
     */
    private final int getLabelResId(int detectionsCount) {

        int key = 0;
        switch (detectionsCount) {
            case 4:
                key = R.string.reports_wp_malicious;
                break;
            case 5:
                key = R.string.reports_wp_phishing;
                break;
            case 6:
                key = R.string.reports_wp_fraud;
                break;
            case 8:
                key = R.string.reports_wp_miner;
                break;
            case 9:
                key = R.string.reports_wp_pua;
                break;
            default:
                key = R.string.reports_wp_infected;
                break;
        }
        return key;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final List<GraphDay> getBars() {
        return this.bars;
    }

    public final double getBlockedRatio() {
        return this.blockedRatio;
    }

    public final boolean isBlockedIncreased() {
        return this.blockedIncreased;
    }

    public final double getThreatRatio() {
        return this.threatRatio;
    }

    public final boolean isThreatsIncreased() {
        return this.threatsIncreased;
    }

    public final boolean hasNoThreats() {
        return this.threatCount == 0;
    }

    public ReportSummary(Report report, boolean enabled) {
        super(report);
        this.enabled = enabled;
        // threatCount is the scanned total and scanCount is the number of days without threats, as
        // read from the report.
        this.threatCount = report.getWebSecScannedTotal();
        this.blockedCount = report.getWebSecBlockedCount();
        this.scanCount = report.getDaysWithoutThreats();
        List dayBars = (List) (new ArrayList());
        List<Integer> detectionTypes = ReportUtils.getDetectionTypeIds();
        // Counts at the position of type 1 are summed but get no detail entry
        int skippedIndex = detectionTypes.indexOf(1);
        List<Integer> days = ReportPrefs.companion.getWeekDays();
        Iterator<List<Integer>> dayIterator = report.getDailyWebSecStats().iterator();
        int index = 0;

        while (dayIterator.hasNext()) {
            Object item = dayIterator.next();
            int nextIndex = index + 1;
            // Guards against int overflow of the running index, matching Kotlin's indexed
            // iteration.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
            }

            Iterable day = (Iterable) item;
            List details = (List) (new ArrayList());
            int scannedCount = 0;
            int typeIndex = 0;

            for (Object value : day) {
                int nextTypeIndex = typeIndex + 1;
                if (typeIndex < 0) {
                    CollectionsKt.throwIndexOverflow();
                }

                int count = ((Number) value).intValue();
                if (typeIndex != skippedIndex) {
                    // Example: with type ids [1, 3, 4, 5, 6, 8, 9], a day of [5, 0, 2, 0, 0, 0, 1]
                    // skips position 0, adds count 2 under the malicious label and count 1 under
                    // the pua label, and sums to scannedCount 8. A day may hold at most as many
                    // counts as there are type ids, or get throws.
                    int labelResId = ((Number) detectionTypes.get(typeIndex)).intValue();
                    if (count > 0) {
                        details.add(new DetectionDetails(count, this.getLabelResId(labelResId)));
                    }
                }

                scannedCount += count;
                typeIndex = nextTypeIndex;
            }

            // The n-th daily list takes the n-th weekday entry, so the weekday list must be at
            // least as long as the daily stats.
            int dayValue = ((Number) days.get(index)).intValue();
            BDUtils.logDebug("ReportsViewModel", "creating graph bar for day=" + dayValue + " scannedCount=" + scannedCount);
            dayBars.add(new GraphDay(scannedCount, dayValue, details));
            index = nextIndex;
        }

        // Copies the bars into a read-only list.
        this.bars = CollectionsKt.toList(dayBars);
        this.threatRatio = this.percentChange(this.threatCount, report.getWebSecScannedPrevious());
        this.blockedRatio = this.percentChange(this.blockedCount, report.getWebSecBlockedPrevious());
        // The comparison is strictly greater, so an unchanged count reports no increase; the
        // ratios come from the inherited percentChange.
        this.threatsIncreased = this.threatCount > report.getWebSecScannedPrevious();
        this.blockedIncreased = this.blockedCount > report.getWebSecBlockedPrevious();
    }
}
