/*
 * Keeps the running counters for weekly security reports in one SharedPreferences file and turns
 * them into a Report. Setters write with apply(), so new values are visible in memory at once and
 * reach storage later. Per-day malware and web-security counts are stored as comma-separated
 * integer strings under keys ending in the day's start millis, which come from ReportDay.getToday
 * when writing. buildReport reads the seven days before the stored or default end date through the
 * same keys, adds account, Wi-Fi and app-lock figures, and chains the previous Report's totals.
 * clear wipes every key in the file.
 */
package app.reports.model;

import android.content.SharedPreferences;
import android.text.TextUtils;

import accountprivacy.AccountPrivacyData;
import accountprivacy.PrivacyLeak;

import com.bd.android.shared.BDUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.reports.ReportUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntProgression;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import app.attrs.AppServices;
import app.lock2.AppList;

import com.lantavia.security.BDApplication;

public class ReportPrefs {
    /**
     * Fixed key names for scalar values; the per-day stats use the time-suffixed keys that
     * Companion builds instead.
     */
    private static final String PREF_KEY_REPORT_END_TIME = "report.end_time";
    private static final String PREF_KEY_REPORT_INSTALL_TIME = "report.install_time";
    private static final String PREF_KEY_REPORT_NETWORKS = "report.networks";
    private static final String PREF_KEY_REPORT_UNSECURED_NETWORKS = "report.unsecured_networks";
    private static final String PREF_KEY_REPORT_APPLOCK_SUCCESSFUL_UNLOCK = "report.applock_successful_unlock";
    private static final String PREF_KEY_REPORT_APPLOCK_FAILED_UNLOCK = "report.applock_failed_unlock";
    private static final String PREF_KEY_REPORT_ACCOUNTS_NEW_ACCOUNTS = "report.accounts.new_accounts";
    private static final String PREF_KEY_REPORT_ACCOUNTS_SOLVED_BREACHES = "report.accounts.solved_breaches";
    private static final String PREF_KEY_REPORT_ACCOUNTS_NEW_BREACHES = "report.accounts.new_breaches";
    private static final String PREF_KEY_REPORT_ACCOUNTS_TOTAL_SCANS = "report.accounts.total_scans";

    private final SharedPreferences prefs;

    /**
     * Subclassing TypeToken keeps the generic list type visible to Gson at runtime. ScanListType
     * parses the stored new-breaches JSON and AccountListType parses the settings' accounts JSON.
     */
    private static final class ScanListType extends TypeToken<List<? extends PrivacyLeak>> {
    }

    private static final class AccountListType extends TypeToken<List<? extends AccountPrivacyData>> {
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Zero row for a day with no stored malware string: one 0 per detection label, so its
         * length matches the label columns. collectionSizeOrDefault only sets the initial
         * capacity.
         */
        private List<Integer> buildEmptyDaily() {
            Collection<String> detectionLabels = ReportUtils.getDetectionLabels();
            List<Integer> list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(detectionLabels, 10));

            Iterator<String> iterator = detectionLabels.iterator();

            while (iterator.hasNext()) {
                iterator.next();

                list.add(0);
            }

            return list;

        }

        /**
         * Zero row for a web-security day with nothing stored: one 0 per detection type id, so its
         * length matches the type-id columns.
         */
        private List<Integer> buildEmptyWeekly() {
            Collection<Integer> detectionTypeIds = ReportUtils.getDetectionTypeIds();
            List<Integer> list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(detectionTypeIds, 10));

            Iterator<Integer> iterator = detectionTypeIds.iterator();

            while (iterator.hasNext()) {
                iterator.next().intValue();

                list.add(0);
            }

            return list;

        }

        public List<Integer> getWeekDays() {
            return CollectionsKt.listOf(1, 2, 3, 4, 5, 6, 7);
        }

        /**
         * A reader finds a day only by passing exactly the millis its writer used, such as 1000
         * producing "report.websec.1000"; both sides use UTC midnights.
         */
        private String webSecKey(long time) {
            return "report.websec." + time;
        }

        /**
         * Same key scheme as webSecKey, with the malware prefix.
         */
        public String malwareKey(long time) {
            return "report.malware." + time;
        }

    }

    public static final Companion companion = new Companion();

    public ReportPrefs(SharedPreferences pref) {
        this.prefs = pref;
    }

    /**
     * Used when no end time is stored, and the date is not saved here. A Monday (Joda day 1) stays
     * as is; any other day moves to Sunday (day 7) of its week plus one day. Example: a Wednesday
     * gives the Monday five days later, so the report covers that Monday-to-Sunday week.
     */
    private DateTime defaultEndDate() {
        DateTime today = ReportDay.INSTANCE.getToday();

        DateTime weekEnd = today.getDayOfWeek() != 1
                ? today.withDayOfWeek(7).plusDays(1)
                : today;

        DateTime endDate = weekEnd.withTimeAtStartOfDay();
        // Logged through logError on every call, since every build without a stored end time comes
        // here.
        BDUtils.logError("Reports", "generated end date instead of using from prefs: " + endDate);
        return endDate;
    }

    public Long getEndTime() {
        long value = this.prefs.getLong(PREF_KEY_REPORT_END_TIME, 0L);
        // A stored 0 and a missing key both come back as null, so 0 cannot serve as a real end
        // time.
        return value == 0L ? null : Long.valueOf(value);
    }

    public void setEndTime(long value) {
        this.prefs.edit().putLong(PREF_KEY_REPORT_END_TIME, value).apply();
    }

    public Long getInstallTime() {
        long value = this.prefs.getLong(PREF_KEY_REPORT_INSTALL_TIME, 0L);
        // As with the end time, 0 means no install time, and daysSinceInstall then yields 0.
        return value == 0L ? null : Long.valueOf(value);
    }

    public void setInstallTime(long value) {
        this.prefs.edit().putLong(PREF_KEY_REPORT_INSTALL_TIME, value).apply();
    }

    public final void clear() {
        // Removes every key in this preferences file, including the install time and all per-day
        // stats.
        this.prefs.edit().clear().apply();
    }

    public int getSuccessfulUnlocks() {
        return this.prefs.getInt(PREF_KEY_REPORT_APPLOCK_SUCCESSFUL_UNLOCK, 0);
    }

    public void setSuccessfulUnlocks(int value) {
        this.prefs.edit().putInt(PREF_KEY_REPORT_APPLOCK_SUCCESSFUL_UNLOCK, value).apply();
    }

    public int getFailedUnlocks() {
        return this.prefs.getInt(PREF_KEY_REPORT_APPLOCK_FAILED_UNLOCK, 0);
    }

    public void setFailedUnlocks(int value) {
        this.prefs.edit().putInt(PREF_KEY_REPORT_APPLOCK_FAILED_UNLOCK, value).apply();
    }

    public String getMalwareStats(long time) {
        // Raw comma-separated counts for the day starting at time, or null when nothing was
        // written under that exact key.
        return this.prefs.getString(companion.malwareKey(time), null);
    }

    public static String getMalwareStatsDefault(ReportPrefs reportPrefs, long time,
                                                int mask, Object handler) {
        // A non-null handler is refused with UnsupportedOperationException. When bit 0 of mask is
        // set, the passed time is ignored and today's start millis from ReportDay are read
        // instead.
        if (handler != null)
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getMalwareStats");

        long day = time;
        if ((mask & 1) != 0) {
            day = ReportDay.INSTANCE.getToday().getMillis();
        }
        return reportPrefs.getMalwareStats(day);
    }

    public void setMalwareStats(String stats) {
        // Always writes under today's key, replacing that day's string. buildReport later parses
        // each comma-separated part with Integer.parseInt, so a part that is not a plain integer
        // makes the build throw NumberFormatException.
        this.prefs.edit().putString(companion.malwareKey(ReportDay.INSTANCE.getToday().getMillis()), stats).apply();
    }

    public Set<String> getNetworks() {
        // Returns null when never set, which buildReport counts as 0 networks.
        return this.prefs.getStringSet(PREF_KEY_REPORT_NETWORKS, null);
    }

    public void setNetworks(Set<String> networks) {
        this.prefs.edit().putStringSet(PREF_KEY_REPORT_NETWORKS, networks).apply();
    }

    public Set<String> getUnsecuredNetworks() {
        return this.prefs.getStringSet(PREF_KEY_REPORT_UNSECURED_NETWORKS, null);
    }

    public void setUnsecuredNetworks(Set<String> networks) {
        this.prefs.edit().putStringSet(PREF_KEY_REPORT_UNSECURED_NETWORKS, networks).apply();
    }

    public String getWebSecStats(long time) {
        // Raw comma-separated web-security counts for that exact day key, or null.
        return this.prefs.getString(companion.webSecKey(time), null);
    }

    public static String getWebSecStatsDefault(ReportPrefs reportPrefs, long time,
                                                int mask, Object handler) {
        // Same default-argument handling as getMalwareStatsDefault, for the web-security key.
        if (handler != null)
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getWebSecStats");

        long day = time;
        if ((mask & 1) != 0) {
            day = ReportDay.INSTANCE.getToday().getMillis();
        }
        return reportPrefs.getWebSecStats(day);
    }

    public void setWebSecStats(String stats) {
        // Writes under today's web-security key, with the same integer-only format that
        // buildReport parses.
        this.prefs.edit().putString(companion.webSecKey(ReportDay.INSTANCE.getToday().getMillis()), stats).apply();
    }

    public int getNewAccounts() {
        return this.prefs.getInt(PREF_KEY_REPORT_ACCOUNTS_NEW_ACCOUNTS, 0);
    }

    public final void setNewAccounts(int value) {
        this.prefs.edit().putInt(PREF_KEY_REPORT_ACCOUNTS_NEW_ACCOUNTS, value).apply();
    }

    public int getSolvedBreaches() {
        return this.prefs.getInt(PREF_KEY_REPORT_ACCOUNTS_SOLVED_BREACHES, 0);
    }

    public final void setSolvedBreaches(int value) {
        this.prefs.edit().putInt(PREF_KEY_REPORT_ACCOUNTS_SOLVED_BREACHES, value).apply();
    }

    public String getNewBreaches() {
        // JSON array of PrivacyLeak entries; buildReport only uses its length.
        return this.prefs.getString(PREF_KEY_REPORT_ACCOUNTS_NEW_BREACHES, null);
    }

    public void setNewBreaches(String newBreaches) {
        this.prefs.edit().putString(PREF_KEY_REPORT_ACCOUNTS_NEW_BREACHES, newBreaches).apply();
    }

    public int getTotalScans() {
        return this.prefs.getInt(PREF_KEY_REPORT_ACCOUNTS_TOTAL_SCANS, 0);
    }

    public final void setTotalScans(int value) {
        this.prefs.edit().putInt(PREF_KEY_REPORT_ACCOUNTS_TOTAL_SCANS, value).apply();
    }

    /**
     * Whole days from the install time to endTime, truncated by TimeUnit, so 36 hours gives 1.
     * With no install time stored the result is 0.
     */
    protected final int daysSinceInstall(long endTime) {
        Number installTime = getInstallTime();
        int days;
        if (installTime != null) {
            long it = installTime.longValue();
            days = (int) TimeUnit.MILLISECONDS.toDays(endTime - it);
        } else {
            days = 0;
        }
        return days;
    }

    /**
     * Builds the report for the week ending at the stored end time, or at defaultEndDate when none
     * is stored. It neither saves that date nor resets any counter. previous may be null, in which
     * case all Previous totals are 0 and no app counts as new.
     */
    public Report buildReport(Report previous) {
        Number savedEndTime = getEndTime();
        DateTime endDate;
        if (savedEndTime != null) {
            long endMillis = savedEndTime.longValue();
            endDate = new DateTime(endMillis, DateTimeZone.UTC);

        } else {

            endDate = defaultEndDate();
        }

        long endTime = endDate.getMillis();

        // Equals the first entry of dayTimes: the UTC midnight seven days before the end date.
        final long startTime = endDate.minusDays(7).withTimeAtStartOfDay().getMillis();

        // Start of each of the seven days before the end date, oldest first
        IntProgression dayOffsets = RangesKt.downTo(7, 1);
        List<Long> dayTimes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(dayOffsets, 10));
        IntIterator dayOffsetIterator = dayOffsets.iterator();
        while (dayOffsetIterator.hasNext()) {
            // Offsets run from 7 down to 1, so index 0 is the oldest day and index 6 the day
            // before the end date. The end date's own day is never read.
            dayTimes.add(endDate.minusDays(dayOffsetIterator.nextInt()).withTimeAtStartOfDay().getMillis());
        }

        // The result is -1 when no label is "clean", and then every column can mark a day as
        // infected.
        int cleanIndex = ReportUtils.getDetectionLabels().indexOf("clean");
        List<List<Integer>> dailyMalwareStats = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(dayTimes, 10));
        // Days back from the end date of the latest day with a detection outside the "clean" column
        int lastInfectedDay = -1;
        int dayIndex = 0;
        for (Long dayTime : dayTimes) {
            String stats = getMalwareStats(dayTime);
            List<Integer> dayStats;
            if (stats != null) {
                // Kotlin split keeps empty parts, so an empty string or a trailing comma yields a
                // part that Integer.parseInt rejects.
                List<String> values = StringsKt.split(stats, new String[]{","}, false, 0);
                dayStats = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(values, 10));
                int valueIndex = 0;
                for (String value : values) {
                    int count = Integer.parseInt(value);
                    // daysBack runs from 7 on the oldest row to 1 on the newest. Rows are visited
                    // oldest first, so the last assignment wins and ends as the smallest daysBack
                    // with a hit. Example: hits on rows 2 and 5 set 5, then 2.
                    int daysBack = 7 - dayIndex;
                    if (lastInfectedDay != daysBack && valueIndex != cleanIndex && count > 0) {
                        lastInfectedDay = daysBack;
                    }
                    dayStats.add(count);
                    valueIndex++;
                }
            } else {
                // A missing day counts as all zeros and cannot set lastInfectedDay.
                dayStats = companion.buildEmptyDaily();
            }
            dailyMalwareStats.add(dayStats);
            dayIndex++;
        }
        // Example: no hit this week and a previous value of 14 gives 21. No hit and no previous
        // report gives the days since install, or 0 without an install time.
        int daysWithoutMalware = lastInfectedDay < 0
                ? (previous != null
                ? previous.getDaysWithoutMalware() + 7
                : daysSinceInstall(endTime))
                : lastInfectedDay;

        // The result is -1 when no detection type id equals 1, and then every column can mark a
        // threat day.
        int ignoredTypeIndex = ReportUtils.getDetectionTypeIds().indexOf(1);
        List<List<Integer>> dailyWebSecStats = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(dayTimes, 10));
        // Days back from the end date of the latest day with a web threat
        int lastThreatDay = -1;
        dayIndex = 0;
        for (Long dayTime : dayTimes) {
            String stats = getWebSecStats(dayTime);
            List<Integer> dayStats;
            if (stats != null) {
                List<String> values = StringsKt.split(stats, new String[]{","}, false, 0);
                dayStats = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(values, 10));
                int valueIndex = 0;
                for (String value : values) {
                    int count = Integer.parseInt(value);
                    int daysBack = 7 - dayIndex;
                    if (lastThreatDay != daysBack && valueIndex != ignoredTypeIndex && count > 0) {
                        lastThreatDay = daysBack;
                    }
                    dayStats.add(count);
                    valueIndex++;
                }
            } else {
                // A missing web day is a zero row sized by the detection type ids and cannot set
                // lastThreatDay.
                dayStats = companion.buildEmptyWeekly();
            }
            dailyWebSecStats.add(dayStats);
            dayIndex++;
        }
        int daysWithoutThreats = lastThreatDay < 0
                ? (previous != null
                ? previous.getDaysWithoutThreats() + 7
                : daysSinceInstall(endTime))
                : lastThreatDay;

        Gson gson = new Gson();
        int newAccounts = getNewAccounts();
        int solvedBreaches = getSolvedBreaches();
        int totalScans = getTotalScans();
        String newBreachesJson = getNewBreaches();

        // Only the number of stored leak entries matters; nothing stored gives 0.
        int newBreaches = newBreachesJson != null
                ? ((List<?>) gson.fromJson(newBreachesJson, new ScanListType().getType())).size()
                : 0;

        String accountsJson = AppServices.getSettings().getAccountsJson();

        int existingAccounts = 0;
        // An empty or null accounts string gives 0 without parsing.
        if (!TextUtils.isEmpty(accountsJson)) {
            List<AccountPrivacyData> accounts = gson.fromJson(accountsJson, new AccountListType().getType());
            for (AccountPrivacyData account : accounts) {
                if (account.getEnabled()) {
                    ++existingAccounts;
                }
            }
        }

        Set<String> networks = getNetworks();
        int currentNetworks = networks != null ? networks.size() : 0;

        Set<String> unsecuredNetworks = getUnsecuredNetworks();
        int unsecuredCount = unsecuredNetworks != null ? unsecuredNetworks.size() : 0;
        int successfulUnlocks = getSuccessfulUnlocks();
        int failedUnlocks = getFailedUnlocks();
        // The apps app lock keeps locked (its AppList, read from its stored state).
        List<String> totalApps = CollectionsKt.toList(new AppList(BDApplication.appContext).getLockedApps());

        List<String> previousApps;
        List<String> newApps;
        // Compares against the previous snapshot in current order. Example: previous [a, b] and
        // current [b, c] give [c]; removed apps appear nowhere.
        if (previous != null && (previousApps = previous.getAppLockTotalApps()) != null) {
            newApps = new ArrayList<>();
            for (String app : totalApps) {
                if (!previousApps.contains(app)) {
                    newApps.add(app);
                }
            }
        } else {
            newApps = CollectionsKt.emptyList();
        }

        // Previous takes the previous report's own week totals and Previous2 shifts its Previous
        // values one step, so two past weeks are carried. With no previous report all are 0.
        int malwareScannedPrevious = previous != null ? previous.getMalwareScannedTotal() : 0;
        int malwareInfectedPrevious = previous != null ? previous.getMalwareInfectedCount() : 0;
        int malwareScannedPrevious2 = previous != null ? previous.getMalwareScannedPrevious() : 0;
        int malwareInfectedPrevious2 = previous != null ? previous.getMalwareInfectedPrevious() : 0;
        int webSecScannedPrevious = previous != null ? previous.getWebSecScannedTotal() : 0;
        int webSecBlockedPrevious = previous != null ? previous.getWebSecBlockedCount() : 0;
        int webSecScannedPrevious2 = previous != null ? previous.getWebSecScannedPrevious() : 0;
        int webSecBlockedPrevious2 = previous != null ? previous.getWebSecBlockedPrevious() : 0;

        // Arguments must follow the Report constructor order exactly, because many neighbouring
        // parameters are ints and a swap would still compile.
        return new Report(startTime, endTime, dailyMalwareStats, daysWithoutMalware, malwareScannedPrevious,
                malwareInfectedPrevious, malwareScannedPrevious2, malwareInfectedPrevious2, dailyWebSecStats,
                daysWithoutThreats, webSecScannedPrevious, webSecBlockedPrevious, webSecScannedPrevious2,
                webSecBlockedPrevious2, newAccounts, existingAccounts, newBreaches, solvedBreaches, totalScans,
                currentNetworks, unsecuredCount, successfulUnlocks, failedUnlocks, newApps, totalApps);

    }
}
