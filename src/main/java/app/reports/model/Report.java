/*
 * Holds one weekly security report as a Gson-mapped value with final fields. Gson reads each field
 * from its long name or its one-letter alternate key, and writes it under the long name. Per-day
 * rows of malware and web-security counts sit beside scalar counters, and the getters derive
 * scanned and infected or blocked totals by summing those rows. ReportPrefs.buildReport creates
 * each instance and feeds an earlier report's derived totals into the new report's Previous
 * fields, so those totals chain from week to week. The local start and end times shift the stored
 * UTC bounds by FeatureUtils' time offset.
 */
package app.reports.model;

import com.lantavia.security.FeatureUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * equals, hashCode and toString cover all 25 fields in declaration order, so adding a field means
 * adding it to the constructor and to all three methods.
 */
public final class Report {
    /**
     * Millisecond instant of the UTC midnight seven days before endTimeUtc, as buildReport sets
     * it. It equals the start of the first row of both daily lists.
     */
    @SerializedName(
            value = "startTimeUtc",
            alternate = {"a"}
    )
    private final long startTimeUtc;

    /**
     * End of the covered week in milliseconds, taken from the stored end time or the default next
     * Monday. The daily rows cover the seven days before it, not its own day.
     */
    @SerializedName(
            value = "endTimeUtc",
            alternate = {"b"}
    )
    private final long endTimeUtc;

    /**
     * One row per day, oldest first, as buildReport fills it. Each row holds counts in
     * ReportUtils.getDetectionLabels column order, and the infected total treats the last entry of
     * each row as not infected.
     */
    @SerializedName(
            value = "dailyMalwareStats",
            alternate = {"c"}
    )
    private final List<List<Integer>> dailyMalwareStats;

    /**
     * Days back from endTimeUtc to the latest day with a count above zero outside the "clean"
     * column. Example: a last hit on the row at index 5 gives 7 - 5 = 2. A week with no hit
     * carries the previous value plus 7, or the days since install for a first report.
     */
    @SerializedName(
            value = "daysWithoutMalware",
            alternate = {"d"}
    )
    private final int daysWithoutMalware;

    /**
     * buildReport stores the previous report's getMalwareScannedTotal here, which is the scanned
     * total of the week before this one, or 0 without a previous report.
     */
    @SerializedName(
            value = "malwareScannedPrevious",
            alternate = {"e"}
    )
    private final int malwareScannedPrevious;

    /**
     * Taken from the previous report's getMalwareInfectedCount, that is its summed rows minus
     * their last entries, or 0 without a previous report.
     */
    @SerializedName(
            value = "malwareInfectedPrevious",
            alternate = {"f"}
    )
    private final int malwareInfectedPrevious;

    /**
     * Two weeks back: the previous report's own malwareScannedPrevious, so each new report shifts
     * the values one week further into the past.
     */
    @SerializedName(
            value = "malwareScannedPrevious2",
            alternate = {"g"}
    )
    private final int malwareScannedPrevious2;

    /**
     * Two weeks back: the previous report's own malwareInfectedPrevious, or 0 when there is none.
     */
    @SerializedName(
            value = "malwareInfectedPrevious2",
            alternate = {"h"}
    )
    private final int malwareInfectedPrevious2;

    /**
     * Same day-row layout as dailyMalwareStats, but its columns follow
     * ReportUtils.getDetectionTypeIds. A day with nothing stored becomes a zero row of that
     * length.
     */
    @SerializedName(
            value = "dailyWebSecStats",
            alternate = {"i"}
    )
    private final List<List<Integer>> dailyWebSecStats;

    /**
     * Counted like daysWithoutMalware, except that the column whose detection type id is 1 is the
     * one that never marks a day as a threat day.
     */
    @SerializedName(
            value = "daysWithoutThreats",
            alternate = {"j"}
    )
    private final int daysWithoutThreats;

    /**
     * The previous report's getWebSecScannedTotal, or 0 for a first report.
     */
    @SerializedName(
            value = "webSecScannedPrevious",
            alternate = {"k"}
    )
    private final int webSecScannedPrevious;

    /**
     * The previous report's getWebSecBlockedCount, or 0 for a first report.
     */
    @SerializedName(
            value = "webSecBlockedPrevious",
            alternate = {"l"}
    )
    private final int webSecBlockedPrevious;

    /**
     * The previous report's webSecScannedPrevious, one week further back.
     */
    @SerializedName(
            value = "webSecScannedPrevious2",
            alternate = {"m"}
    )
    private final int webSecScannedPrevious2;

    /**
     * The previous report's webSecBlockedPrevious, one week further back.
     */
    @SerializedName(
            value = "webSecBlockedPrevious2",
            alternate = {"n"}
    )
    private final int webSecBlockedPrevious2;

    /**
     * Copied from the counter kept under the new-accounts preference key at build time.
     */
    @SerializedName(
            value = "accountPrivacyNewAccounts",
            alternate = {"o"}
    )
    private final int accountPrivacyNewAccounts;

    /**
     * Number of accounts whose enabled flag is set in the settings' accounts JSON at build time.
     * It is 0 when that JSON is empty.
     */
    @SerializedName(
            value = "accountPrivacyExistingAccounts",
            alternate = {"p"}
    )
    private final int accountPrivacyExistingAccounts;

    /**
     * Length of the JSON list of privacy leaks kept in preferences, or 0 when none is stored.
     */
    @SerializedName(
            value = "accountPrivacyNewBreaches",
            alternate = {"q"}
    )
    private final int accountPrivacyNewBreaches;

    /**
     * Copied from the solved-breaches preference counter.
     */
    @SerializedName(
            value = "accountPrivacySolvedBreaches",
            alternate = {"r"}
    )
    private final int accountPrivacySolvedBreaches;

    /**
     * Copied from the total-scans preference counter.
     */
    @SerializedName(
            value = "accountPrivacyTotalScans",
            alternate = {"s"}
    )
    private final int accountPrivacyTotalScans;

    /**
     * Size of the stored network set, or 0 when that set was never written.
     */
    @SerializedName(
            value = "wiFiTotal",
            alternate = {"t"}
    )
    private final int wiFiTotal;

    /**
     * Size of the stored unsecured-network set, or 0 when absent.
     */
    @SerializedName(
            value = "wiFiUnsecured",
            alternate = {"u"}
    )
    private final int wiFiUnsecured;

    /**
     * Copied from the successful-unlock preference counter.
     */
    @SerializedName(
            value = "appLockUnlocksSucceeded",
            alternate = {"v"}
    )
    private final int appLockUnlocksSucceeded;

    /**
     * Copied from the failed-unlock preference counter.
     */
    @SerializedName(
            value = "appLockUnlocksFailed",
            alternate = {"w"}
    )
    private final int appLockUnlocksFailed;

    /**
     * Locked apps that were missing from the previous report's appLockTotalApps. The list is empty
     * for a first report.
     */
    @SerializedName(
            value = "appLockNewApps",
            alternate = {"x"}
    )
    private final List<String> appLockNewApps;

    /**
     * Snapshot of the locked apps when the report was built. The next buildReport compares its own
     * snapshot against this list to find new apps.
     */
    @SerializedName(
            value = "appLockTotalApps",
            alternate = {"y"}
    )
    private final List<String> appLockTotalApps;

    /**
     * The lists dailyMalwareStats, dailyWebSecStats, appLockNewApps and appLockTotalApps must be
     * non-null. The count getters and hashCode dereference them, while equals uses a comparison
     * that accepts null.
     */
    public Report(long startTimeUtc, long endTimeUtc, List<? extends List<Integer>> dailyMalwareStats, int daysWithoutMalware, int malwareScannedPrevious, int malwareInfectedPrevious, int malwareScannedPrevious2, int malwareInfectedPrevious2, List<? extends List<Integer>> dailyWebSecStats, int daysWithoutThreats, int webSecScannedPrevious, int webSecBlockedPrevious, int webSecScannedPrevious2, int webSecBlockedPrevious2, int accountPrivacyNewAccounts, int accountPrivacyExistingAccounts, int accountPrivacyNewBreaches, int accountPrivacySolvedBreaches, int accountPrivacyTotalScans, int wiFiTotal, int wiFiUnsecured, int appLockUnlocksSucceeded, int appLockUnlocksFailed, List<String> appLockNewApps, List<String> appLockTotalApps) {
        this.startTimeUtc = startTimeUtc;
        this.endTimeUtc = endTimeUtc;
        // The raw casts let the wildcard-typed parameters fit the fields. The lists are kept by
        // reference and not copied, so later changes made through the caller's list show up in the
        // totals and in equals.
        this.dailyMalwareStats = (List) dailyMalwareStats;
        this.daysWithoutMalware = daysWithoutMalware;
        this.malwareScannedPrevious = malwareScannedPrevious;
        this.malwareInfectedPrevious = malwareInfectedPrevious;
        this.malwareScannedPrevious2 = malwareScannedPrevious2;
        this.malwareInfectedPrevious2 = malwareInfectedPrevious2;
        this.dailyWebSecStats = (List) dailyWebSecStats;
        this.daysWithoutThreats = daysWithoutThreats;
        this.webSecScannedPrevious = webSecScannedPrevious;
        this.webSecBlockedPrevious = webSecBlockedPrevious;
        this.webSecScannedPrevious2 = webSecScannedPrevious2;
        this.webSecBlockedPrevious2 = webSecBlockedPrevious2;
        this.accountPrivacyNewAccounts = accountPrivacyNewAccounts;
        this.accountPrivacyExistingAccounts = accountPrivacyExistingAccounts;
        this.accountPrivacyNewBreaches = accountPrivacyNewBreaches;
        this.accountPrivacySolvedBreaches = accountPrivacySolvedBreaches;
        this.accountPrivacyTotalScans = accountPrivacyTotalScans;
        this.wiFiTotal = wiFiTotal;
        this.wiFiUnsecured = wiFiUnsecured;
        this.appLockUnlocksSucceeded = appLockUnlocksSucceeded;
        this.appLockUnlocksFailed = appLockUnlocksFailed;
        this.appLockNewApps = appLockNewApps;
        this.appLockTotalApps = appLockTotalApps;
    }

    public final int getAccountPrivacyExistingAccounts() {
        return this.accountPrivacyExistingAccounts;
    }

    public final int getAccountPrivacyNewAccounts() {
        return this.accountPrivacyNewAccounts;
    }

    public final int getAccountPrivacyNewBreaches() {
        return this.accountPrivacyNewBreaches;
    }

    public final int getAccountPrivacySolvedBreaches() {
        return this.accountPrivacySolvedBreaches;
    }

    public final int getAccountPrivacyTotalScans() {
        return this.accountPrivacyTotalScans;
    }

    /**
     * Number of newly locked apps stored in appLockNewApps.
     */
    public final int getAppLockNewAppsCount() {
        return this.appLockNewApps.size();
    }

    /**
     * The next week's buildReport reads this list as the base for its new-apps comparison.
     */
    public final List<String> getAppLockTotalApps() {
        return this.appLockTotalApps;
    }

    /**
     * Counts duplicate names too, since this is the plain list size.
     */
    public final int getAppLockTotalAppsCount() {
        return this.appLockTotalApps.size();
    }

    public final int getAppLockUnlocksFailed() {
        return this.appLockUnlocksFailed;
    }

    public final int getAppLockUnlocksSucceeded() {
        return this.appLockUnlocksSucceeded;
    }

    public final List<List<Integer>> getDailyMalwareStats() {
        return this.dailyMalwareStats;
    }

    // Total of all malware counts minus the sum of each day's last column
    public final int getMalwareInfectedCount() {
        int lastColumnTotal = 0;

        // All the work sits in the for-update clause, which adds each row's last entry.
        // CollectionsKt.last throws NoSuchElementException on an empty row, so every row needs at
        // least one entry. Example: rows [3, 1, 0] and [2, 0, 5] add 0 + 5 = 5.
        for (Iterator<List<Integer>> iterator = this.dailyMalwareStats.iterator(); iterator.hasNext(); lastColumnTotal += CollectionsKt.last(iterator.next()).intValue()) {
            ;
        }

        // With the rows above the scanned total is 11, so the result is 11 - 5 = 6. An empty list
        // of rows gives 0 - 0 = 0.
        return this.getMalwareScannedTotal() - lastColumnTotal;
    }

    public final List<List<Integer>> getDailyWebSecStats() {
        return this.dailyWebSecStats;
    }

    public final int getDaysWithoutMalware() {
        return this.daysWithoutMalware;
    }

    public final int getDaysWithoutThreats() {
        return this.daysWithoutThreats;
    }

    public final long getEndTimeUtc() {
        return this.endTimeUtc;
    }

    /**
     * Subtracts FeatureUtils.getTimeOffset, which ReportDay.getToday adds as milliseconds when it
     * finds today.
     */
    public final long getLocalEndTime() {
        return this.endTimeUtc - FeatureUtils.getTimeOffset();
    }

    public final int getMalwareInfectedPrevious() {
        return this.malwareInfectedPrevious;
    }

    public final int getMalwareScannedPrevious() {
        return this.malwareScannedPrevious;
    }

    /**
     * Sums every entry of every row, whatever its column. Example: rows [3, 1, 0] and [2, 0, 5]
     * give 4 + 7 = 11. No rows gives 0.
     */
    public final int getMalwareScannedTotal() {
        int malwareScanned = 0;

        for (Iterator<List<Integer>> iterator = this.dailyMalwareStats.iterator(); iterator.hasNext(); ) {

            // Per-day subtotal, which is added to the running total after the inner loop.
            int dayScans = 0;
            Iterator<Integer> dayIterator = iterator.next().iterator();

            while (dayIterator.hasNext()) {

                int count = dayIterator.next().intValue();

                dayScans = dayScans + count;
            }

            malwareScanned += dayScans;
        }

        return malwareScanned;
    }

    /**
     * Same shift as getLocalEndTime, applied to the start instant.
     */
    public final long getLocalStartTime() {
        return this.startTimeUtc - FeatureUtils.getTimeOffset();
    }

    // Total of all web security counts minus the sum of each day's last column
    public final int getWebSecBlockedCount() {
        int lastColumnTotal = 0;

        // Same pattern as getMalwareInfectedCount: the for-update clause adds each web row's last
        // entry, and an empty row throws NoSuchElementException.
        for (Iterator<List<Integer>> iterator = this.dailyWebSecStats.iterator(); iterator.hasNext(); lastColumnTotal += CollectionsKt.last(iterator.next()).intValue()) {

        }

        // Example: rows [4, 2] and [1, 3] give a scanned total of 10 and last entries 2 + 3 = 5,
        // so 5 are counted as blocked.
        return this.getWebSecScannedTotal() - lastColumnTotal;
    }

    public final int getWebSecBlockedPrevious() {
        return this.webSecBlockedPrevious;
    }

    public final int getWebSecScannedPrevious() {
        return this.webSecScannedPrevious;
    }

    /**
     * Sums every entry of every web-security row, giving 0 for no rows.
     */
    public final int getWebSecScannedTotal() {
        int webSecScanned = 0;

        for (Iterator<List<Integer>> iterator = this.dailyWebSecStats.iterator(); iterator.hasNext(); ) {
            int dayScans = 0;
            Iterator<Integer> dayIterator = iterator.next().iterator();

            while (dayIterator.hasNext()) {

                int count = dayIterator.next().intValue();

                dayScans = dayScans + count;
            }

            webSecScanned += dayScans;
        }

        return webSecScanned;
    }

    public final int getWiFiTotal() {
        return this.wiFiTotal;
    }

    public final int getWiFiUnsecured() {
        return this.wiFiUnsecured;
    }

    @Override
    public boolean equals(Object other) {
        // The same reference skips all checks and returns true. Otherwise the first field that
        // differs returns false, in declaration order.
        if (this != other) {

            if (!(other instanceof Report)) {
                return false;
            }

            Report report = (Report) other;

            if (this.startTimeUtc != report.startTimeUtc) {
                return false;
            }

            if (this.endTimeUtc != report.endTimeUtc) {
                return false;
            }

            // Intrinsics.areEqual is a null-safe equals, so two null lists match. Non-null lists
            // match through List.equals, which compares the same rows in the same order, entry by
            // entry.
            if (!Intrinsics.areEqual(this.dailyMalwareStats, report.dailyMalwareStats)) {
                return false;
            }

            if (this.daysWithoutMalware != report.daysWithoutMalware) {
                return false;
            }

            if (this.malwareScannedPrevious != report.malwareScannedPrevious) {
                return false;
            }

            if (this.malwareInfectedPrevious != report.malwareInfectedPrevious) {
                return false;
            }

            if (this.malwareScannedPrevious2 != report.malwareScannedPrevious2) {
                return false;
            }

            if (this.malwareInfectedPrevious2 != report.malwareInfectedPrevious2) {
                return false;
            }

            if (!Intrinsics.areEqual(this.dailyWebSecStats, report.dailyWebSecStats)) {
                return false;
            }

            if (this.daysWithoutThreats != report.daysWithoutThreats) {
                return false;
            }

            if (this.webSecScannedPrevious != report.webSecScannedPrevious) {
                return false;
            }

            if (this.webSecBlockedPrevious != report.webSecBlockedPrevious) {
                return false;
            }

            if (this.webSecScannedPrevious2 != report.webSecScannedPrevious2) {
                return false;
            }

            if (this.webSecBlockedPrevious2 != report.webSecBlockedPrevious2) {
                return false;
            }

            if (this.accountPrivacyNewAccounts != report.accountPrivacyNewAccounts) {
                return false;
            }

            if (this.accountPrivacyExistingAccounts != report.accountPrivacyExistingAccounts) {
                return false;
            }

            if (this.accountPrivacyNewBreaches != report.accountPrivacyNewBreaches) {
                return false;
            }

            if (this.accountPrivacySolvedBreaches != report.accountPrivacySolvedBreaches) {
                return false;
            }

            if (this.accountPrivacyTotalScans != report.accountPrivacyTotalScans) {
                return false;
            }

            if (this.wiFiTotal != report.wiFiTotal) {
                return false;
            }

            if (this.wiFiUnsecured != report.wiFiUnsecured) {
                return false;
            }

            if (this.appLockUnlocksSucceeded != report.appLockUnlocksSucceeded) {
                return false;
            }

            if (this.appLockUnlocksFailed != report.appLockUnlocksFailed) {
                return false;
            }

            if (!Intrinsics.areEqual(this.appLockNewApps, report.appLockNewApps)) {
                return false;
            }

            if (!Intrinsics.areEqual(this.appLockTotalApps, report.appLockTotalApps)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public String toString() {
        // Prints every field under its declared name, with the lists rendered by their own
        // toString.
        return "Report(startTimeUtc=" + this.startTimeUtc + ", endTimeUtc=" + this.endTimeUtc + ", dailyMalwareStats=" + this.dailyMalwareStats + ", daysWithoutMalware=" + this.daysWithoutMalware + ", malwareScannedPrevious=" + this.malwareScannedPrevious + ", malwareInfectedPrevious=" + this.malwareInfectedPrevious + ", malwareScannedPrevious2=" + this.malwareScannedPrevious2 + ", malwareInfectedPrevious2=" + this.malwareInfectedPrevious2 + ", dailyWebSecStats=" + this.dailyWebSecStats + ", daysWithoutThreats=" + this.daysWithoutThreats + ", webSecScannedPrevious=" + this.webSecScannedPrevious + ", webSecBlockedPrevious=" + this.webSecBlockedPrevious + ", webSecScannedPrevious2=" + this.webSecScannedPrevious2 + ", webSecBlockedPrevious2=" + this.webSecBlockedPrevious2 + ", accountPrivacyNewAccounts=" + this.accountPrivacyNewAccounts + ", accountPrivacyExistingAccounts=" + this.accountPrivacyExistingAccounts + ", accountPrivacyNewBreaches=" + this.accountPrivacyNewBreaches + ", accountPrivacySolvedBreaches=" + this.accountPrivacySolvedBreaches + ", accountPrivacyTotalScans=" + this.accountPrivacyTotalScans + ", wiFiTotal=" + this.wiFiTotal + ", wiFiUnsecured=" + this.wiFiUnsecured + ", appLockUnlocksSucceeded=" + this.appLockUnlocksSucceeded + ", appLockUnlocksFailed=" + this.appLockUnlocksFailed + ", appLockNewApps=" + this.appLockNewApps + ", appLockTotalApps=" + this.appLockTotalApps + ")";
    }

    @Override
    public int hashCode() {
        // Folds the fields in the same order equals checks them, multiplying by 31 between steps,
        // so equal reports get equal hashes. The int arithmetic wraps silently on overflow.
        int result = (Long.hashCode(this.startTimeUtc) * 31 + Long.hashCode(this.endTimeUtc)) * 31 + this.dailyMalwareStats.hashCode();
        result = (result * 31 + this.daysWithoutMalware) * 31 + this.malwareScannedPrevious;
        result = (result * 31 + this.malwareInfectedPrevious) * 31 + this.malwareScannedPrevious2;
        result = (result * 31 + this.malwareInfectedPrevious2) * 31 + this.dailyWebSecStats.hashCode();
        result = (result * 31 + this.daysWithoutThreats) * 31 + this.webSecScannedPrevious;
        result = (result * 31 + this.webSecBlockedPrevious) * 31 + this.webSecScannedPrevious2;
        result = (result * 31 + this.webSecBlockedPrevious2) * 31 + this.accountPrivacyNewAccounts;
        result = (result * 31 + this.accountPrivacyExistingAccounts) * 31 + this.accountPrivacyNewBreaches;
        result = (result * 31 + this.accountPrivacySolvedBreaches) * 31 + this.accountPrivacyTotalScans;
        result = (result * 31 + this.wiFiTotal) * 31 + this.wiFiUnsecured;
        result = (result * 31 + this.appLockUnlocksSucceeded) * 31 + this.appLockUnlocksFailed;
        return (result * 31 + this.appLockNewApps.hashCode()) * 31 + this.appLockTotalApps.hashCode();
    }
}
