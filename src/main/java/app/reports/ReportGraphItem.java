/*
 * Builds the weekly detection graph for a report. The constructor turns each day's per-label
 * counts into a GraphDay bar, then derives percent changes and up flags against the report's
 * previous counts. Everything is computed once at construction and read through getters.
 */
package app.reports;

import com.bd.android.shared.BDUtils;
import com.chilisecurity.security.R;

import app.reports.model.Report;
import app.reports.model.ReportPrefs;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ReportGraphItem extends ReportItem implements CountsProvider {
    private final boolean detailed;
    private final List<GraphDay> scannedCount;
    private final int malwareCount;
    private final int adwareCount;
    private final int safeCount;
    private final double percentChange;
    private final double otherPercentChange;
    private final boolean hasDayGraphs;
    private final boolean dailyUp;

    public ReportGraphItem(Report report, boolean detailed) {
        super(report);
        this.detailed = detailed;
        this.malwareCount = report.getMalwareScannedTotal();
        this.adwareCount = report.getMalwareInfectedCount();
        this.safeCount = report.getDaysWithoutMalware();
        ArrayList bars = new ArrayList();
        List detectionLabels = ReportUtils.getDetectionLabels();
        int cleanIndex = detectionLabels.indexOf("clean");
        List dayOfWeeks = ReportPrefs.companion.getWeekDays();
        int dayIndex = 0;

        // Each day's list is read in parallel with the detection labels, so index i holds the
        // count for label i. For labels [clean, malicious, adware] and day [5, 2, 0], total is 7
        // and details hold one entry, (2, malicious string). The clean count goes into the total
        // but never into details, and zero counts are dropped. If clean is absent, indexOf gives
        // -1 and no index is skipped.
        for (List scannedDay : report.getDailyMalwareStats()) {
            int total = 0;
            ArrayList details = new ArrayList();
            int index = 0;

            for (Object obj : scannedDay) {
                int count = ((Number) obj).intValue();
                if (index != cleanIndex) {
                    String label = (String) detectionLabels.get(index);
                    if (count > 0) {
                        details.add(new DetectionDetails(count, getDetectionTypeRes(label)));
                    }
                }
                total += ((Number) obj).intValue();
                ++index;
            }

            // Week days are matched by position, so the week-day list needs at least as many
            // entries as there are daily stat lists.
            int dayOfWeek = ((Number) dayOfWeeks.get(dayIndex)).intValue();
            String message = "creating graph bar for day=" + dayOfWeek + " scannedCount=" + total;
            BDUtils.logDebug("ReportsViewModel", message);
            bars.add(new GraphDay(total, dayOfWeek, details));
            ++dayIndex;
        }

        this.scannedCount = CollectionsKt.toList(bars);
        // percentChange has no sign: 15 against 10 and 5 against 10 both give 50.0. Direction
        // comes from the two flags below.
        this.percentChange = percentChange(this.malwareCount, report.getMalwareScannedPrevious());
        this.otherPercentChange = percentChange(this.adwareCount, report.getMalwareInfectedPrevious());
        this.hasDayGraphs = this.malwareCount > report.getMalwareScannedPrevious();
        this.dailyUp = this.adwareCount > report.getMalwareInfectedPrevious();
    }

    /**
     * Maps a detection label to its string resource; any label not listed falls back to the
     * generic malware type string.
     */
    private final int getDetectionTypeRes(String label) {
        switch (label) {
            case "malicious":
                return R.string.malicious_detection_type;
            case "adware":
                return R.string.adware_detection_type;
            case "banker":
                return R.string.banker_detection_type;
            case "hidden":
                return R.string.hidden_detection_type;
            case "coinminer":
                return R.string.coinminer_detection_type;
            case "pua":
                return R.string.pua_detection_type;
            case "obfuscated":
                return R.string.obfuscated_detection_type;
            case "ransomware":
                return R.string.ransomware_detection_type;
            case "monitor":
                return R.string.monitor_detection_type;
            default:
                break;
        }

        return R.string.malware_detection_type;
    }

    public final boolean isDetailed() {
        return this.detailed;
    }

    public final List<GraphDay> getDayGraphs() {
        return this.scannedCount;
    }

    /**
     * Returns malwareCount, the same value as getMalwareCount.
     */
    public int getThreatCount() {
        return this.malwareCount;
    }

    /**
     * Returns the report's count of days without malware.
     */
    public int getScanCount() {
        return this.safeCount;
    }

    /**
     * Returns adwareCount, which holds the report's infected count.
     */
    public int getBlockedCount() {
        return this.adwareCount;
    }

    public final int getMalwareCount() {
        return this.malwareCount;
    }

    public final double getOtherPercentChange() {
        return this.otherPercentChange;
    }

    public final boolean isDailyUp() {
        return this.dailyUp;
    }

    public final double getPercentChange() {
        return this.percentChange;
    }

    public final boolean hasDayGraphsFlag() {
        return this.hasDayGraphs;
    }
}
