package app.reports.model;

import com.lantavia.security.FeatureUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Immutable report snapshot that Gson reads and writes. Gson writes each field under its
 * descriptive name and also accepts the one-letter name when reading. Renaming a value therefore
 * needs the old name kept as an alternate, or stored reports lose that field. Adding a field means
 * updating the constructor, equals, hashCode and toString together.
 */
public final class Report {
    @SerializedName(
            value = "startTimeUtc",
            alternate = {"a"}
    )
    private final long a;

    @SerializedName(
            value = "endTimeUtc",
            alternate = {"b"}
    )
    private final long b;

    @SerializedName(
            value = "dailyMalwareStats",
            alternate = {"c"}
    )
    private final List<List<Integer>> c;

    @SerializedName(
            value = "daysWithoutMalware",
            alternate = {"d"}
    )
    private final int d;

    @SerializedName(
            value = "malwareScannedPrevious",
            alternate = {"e"}
    )
    private final int e;

    @SerializedName(
            value = "malwareInfectedPrevious",
            alternate = {"f"}
    )
    private final int f;

    @SerializedName(
            value = "malwareScannedPrevious2",
            alternate = {"g"}
    )
    private final int g;

    @SerializedName(
            value = "malwareInfectedPrevious2",
            alternate = {"h"}
    )
    private final int h;

    @SerializedName(
            value = "dailyWebSecStats",
            alternate = {"i"}
    )
    private final List<List<Integer>> i;

    @SerializedName(
            value = "daysWithoutThreats",
            alternate = {"j"}
    )
    private final int j;

    @SerializedName(
            value = "webSecScannedPrevious",
            alternate = {"k"}
    )
    private final int k;

    @SerializedName(
            value = "webSecBlockedPrevious",
            alternate = {"l"}
    )
    private final int l;

    @SerializedName(
            value = "webSecScannedPrevious2",
            alternate = {"m"}
    )
    private final int m;

    @SerializedName(
            value = "webSecBlockedPrevious2",
            alternate = {"n"}
    )
    private final int n;

    @SerializedName(
            value = "accountPrivacyNewAccounts",
            alternate = {"o"}
    )
    private final int o;

    @SerializedName(
            value = "accountPrivacyExistingAccounts",
            alternate = {"p"}
    )
    private final int p;

    @SerializedName(
            value = "accountPrivacyNewBreaches",
            alternate = {"q"}
    )
    private final int q;

    @SerializedName(
            value = "accountPrivacySolvedBreaches",
            alternate = {"r"}
    )
    private final int r;

    @SerializedName(
            value = "accountPrivacyTotalScans",
            alternate = {"s"}
    )
    private final int s;

    @SerializedName(
            value = "wiFiTotal",
            alternate = {"t"}
    )
    private final int t;

    @SerializedName(
            value = "wiFiUnsecured",
            alternate = {"u"}
    )
    private final int u;

    @SerializedName(
            value = "appLockUnlocksSucceeded",
            alternate = {"v"}
    )
    private final int v;

    @SerializedName(
            value = "appLockUnlocksFailed",
            alternate = {"w"}
    )
    private final int w;

    @SerializedName(
            value = "appLockNewApps",
            alternate = {"x"}
    )
    private final List<String> x;

    @SerializedName(
            value = "appLockTotalApps",
            alternate = {"y"}
    )
    private final List<String> y;

    /**
     * The lists c, i, x and y must be non-null. The count getters and hashCode dereference them,
     * while equals uses a comparison that accepts null.
     */
    public Report(long startTimeUtc, long endTimeUtc, List<? extends List<Integer>> dailyMalwareStats, int daysWithoutMalware, int malwareScannedPrevious, int malwareInfectedPrevious, int malwareScannedPrevious2, int malwareInfectedPrevious2, List<? extends List<Integer>> dailyWebSecStats, int daysWithoutThreats, int webSecScannedPrevious, int webSecBlockedPrevious, int webSecScannedPrevious2, int webSecBlockedPrevious2, int accountPrivacyNewAccounts, int accountPrivacyExistingAccounts, int accountPrivacyNewBreaches, int accountPrivacySolvedBreaches, int accountPrivacyTotalScans, int wiFiTotal, int wiFiUnsecured, int appLockUnlocksSucceeded, int appLockUnlocksFailed, List<String> appLockNewApps, List<String> appLockTotalApps) {
        this.a = startTimeUtc;
        this.b = endTimeUtc;
        this.c = (List) dailyMalwareStats;
        this.d = daysWithoutMalware;
        this.e = malwareScannedPrevious;
        this.f = malwareInfectedPrevious;
        this.g = malwareScannedPrevious2;
        this.h = malwareInfectedPrevious2;
        this.i = (List) dailyWebSecStats;
        this.j = daysWithoutThreats;
        this.k = webSecScannedPrevious;
        this.l = webSecBlockedPrevious;
        this.m = webSecScannedPrevious2;
        this.n = webSecBlockedPrevious2;
        this.o = accountPrivacyNewAccounts;
        this.p = accountPrivacyExistingAccounts;
        this.q = accountPrivacyNewBreaches;
        this.r = accountPrivacySolvedBreaches;
        this.s = accountPrivacyTotalScans;
        this.t = wiFiTotal;
        this.u = wiFiUnsecured;
        this.v = appLockUnlocksSucceeded;
        this.w = appLockUnlocksFailed;
        this.x = appLockNewApps;
        this.y = appLockTotalApps;
    }

    public final int getAccountPrivacyExistingAccounts() {
        return this.p;
    }

    public final int getAccountPrivacyNewAccounts() {
        return this.o;
    }

    public final int getAccountPrivacyNewBreaches() {
        return this.q;
    }

    public final int getAccountPrivacySolvedBreaches() {
        return this.r;
    }

    public final int getAccountPrivacyTotalScans() {
        return this.s;
    }

    /**
     * Number of newly locked apps stored in x.
     */
    public final int getAppLockNewAppsCount() {
        return this.x.size();
    }

    public final List<String> getAppLockTotalApps() {
        return this.y;
    }

    public final int getAppLockTotalAppsCount() {
        return this.y.size();
    }

    public final int getAppLockUnlocksFailed() {
        return this.w;
    }

    public final int getAppLockUnlocksSucceeded() {
        return this.v;
    }

    public final List<List<Integer>> getDailyMalwareStats() {
        return this.c;
    }

    // Total of all malware counts minus the sum of each day's last column
    public final int getMalwareInfectedCount() {
        // Worked example: day rows [3,1,5] and [0,2,4] give a total of 15 and a last-column sum of
        // 9, so the result is 6. Every day row must be non-empty, or last() throws
        // NoSuchElementException.
        int lastColumnTotal = 0;

        // The loop body is empty because the summing happens in the update clause.
        for (Iterator<List<Integer>> iterator = this.c.iterator(); iterator.hasNext(); lastColumnTotal += CollectionsKt.last(iterator.next()).intValue()) {
            ;
        }

        return this.getMalwareScannedTotal() - lastColumnTotal;
    }

    public final List<List<Integer>> getDailyWebSecStats() {
        return this.i;
    }

    public final int getDaysWithoutMalware() {
        return this.d;
    }

    public final int getDaysWithoutThreats() {
        return this.j;
    }

    public final long getEndTimeUtc() {
        return this.b;
    }

    /**
     * Computed on each call, so a change in the offset also changes the result for reports already
     * stored.
     */
    public final long getLocalEndTime() {
        return this.b - FeatureUtils.getTimeOffset();
    }

    public final int getMalwareInfectedPrevious() {
        return this.f;
    }

    public final int getMalwareScannedPrevious() {
        return this.e;
    }

    /**
     * Sum of every count in every day row, including the last column that getMalwareInfectedCount
     * subtracts. For [3,1,5] and [0,2,4] this is 15. An empty list gives 0.
     */
    public final int getMalwareScannedTotal() {
        int malwareScanned = 0;

        for (Iterator<List<Integer>> iterator = this.c.iterator(); iterator.hasNext(); ) {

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

    public final long getLocalStartTime() {
        return this.a - FeatureUtils.getTimeOffset();
    }

    // Total of all web security counts minus the sum of each day's last column
    public final int getWebSecBlockedCount() {
        // Same rule as getMalwareInfectedCount: a day row with no columns makes last() throw.
        int lastColumnTotal = 0;

        for (Iterator<List<Integer>> iterator = this.i.iterator(); iterator.hasNext(); lastColumnTotal += CollectionsKt.last(iterator.next()).intValue()) {

        }

        return this.getWebSecScannedTotal() - lastColumnTotal;
    }

    public final int getWebSecBlockedPrevious() {
        return this.l;
    }

    public final int getWebSecScannedPrevious() {
        return this.k;
    }

    /**
     * Sum of every web security count, including the last column that getWebSecBlockedCount
     * subtracts.
     */
    public final int getWebSecScannedTotal() {
        int webSecScanned = 0;

        for (Iterator<List<Integer>> iterator = this.i.iterator(); iterator.hasNext(); ) {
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
        return this.t;
    }

    public final int getWiFiUnsecured() {
        return this.u;
    }

    /**
     * Compares all 25 fields and returns true at once for the same reference. It must cover the
     * same fields as hashCode.
     */
    @Override
    public boolean equals(Object other) {
        if (this != other) {

            if (!(other instanceof Report)) {
                return false;
            }

            Report report = (Report) other;

            if (this.a != report.a) {
                return false;
            }

            if (this.b != report.b) {
                return false;
            }

            if (!Intrinsics.areEqual(this.c, report.c)) {
                return false;
            }

            if (this.d != report.d) {
                return false;
            }

            if (this.e != report.e) {
                return false;
            }

            if (this.f != report.f) {
                return false;
            }

            if (this.g != report.g) {
                return false;
            }

            if (this.h != report.h) {
                return false;
            }

            if (!Intrinsics.areEqual(this.i, report.i)) {
                return false;
            }

            if (this.j != report.j) {
                return false;
            }

            if (this.k != report.k) {
                return false;
            }

            if (this.l != report.l) {
                return false;
            }

            if (this.m != report.m) {
                return false;
            }

            if (this.n != report.n) {
                return false;
            }

            if (this.o != report.o) {
                return false;
            }

            if (this.p != report.p) {
                return false;
            }

            if (this.q != report.q) {
                return false;
            }

            if (this.r != report.r) {
                return false;
            }

            if (this.s != report.s) {
                return false;
            }

            if (this.t != report.t) {
                return false;
            }

            if (this.u != report.u) {
                return false;
            }

            if (this.v != report.v) {
                return false;
            }

            if (this.w != report.w) {
                return false;
            }

            if (!Intrinsics.areEqual(this.x, report.x)) {
                return false;
            }

            if (!Intrinsics.areEqual(this.y, report.y)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public String toString() {
        return "Report(startTimeUtc=" + this.a + ", endTimeUtc=" + this.b + ", dailyMalwareStats=" + this.c + ", daysWithoutMalware=" + this.d + ", malwareScannedPrevious=" + this.e + ", malwareInfectedPrevious=" + this.f + ", malwareScannedPrevious2=" + this.g + ", malwareInfectedPrevious2=" + this.h + ", dailyWebSecStats=" + this.i + ", daysWithoutThreats=" + this.j + ", webSecScannedPrevious=" + this.k + ", webSecBlockedPrevious=" + this.l + ", webSecScannedPrevious2=" + this.m + ", webSecBlockedPrevious2=" + this.n + ", accountPrivacyNewAccounts=" + this.o + ", accountPrivacyExistingAccounts=" + this.p + ", accountPrivacyNewBreaches=" + this.q + ", accountPrivacySolvedBreaches=" + this.r + ", accountPrivacyTotalScans=" + this.s + ", wiFiTotal=" + this.t + ", wiFiUnsecured=" + this.u + ", appLockUnlocksSucceeded=" + this.v + ", appLockUnlocksFailed=" + this.w + ", appLockNewApps=" + this.x + ", appLockTotalApps=" + this.y + ")";
    }

    @Override
    public int hashCode() {
        // Multiplies by 31 over the same fields as equals. Int overflow wraps around, which is
        // harmless for a hash value.
        int result = (Long.hashCode(this.a) * 31 + Long.hashCode(this.b)) * 31 + this.c.hashCode();
        result = (result * 31 + this.d) * 31 + this.e;
        result = (result * 31 + this.f) * 31 + this.g;
        result = (result * 31 + this.h) * 31 + this.i.hashCode();
        result = (result * 31 + this.j) * 31 + this.k;
        result = (result * 31 + this.l) * 31 + this.m;
        result = (result * 31 + this.n) * 31 + this.o;
        result = (result * 31 + this.p) * 31 + this.q;
        result = (result * 31 + this.r) * 31 + this.s;
        result = (result * 31 + this.t) * 31 + this.u;
        result = (result * 31 + this.v) * 31 + this.w;
        return (result * 31 + this.x.hashCode()) * 31 + this.y.hashCode();
    }
}
