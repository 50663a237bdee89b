/*
 * Collects weekly security statistics (app-lock unlocks, account breaches, malware and web scans,
 * Wi-Fi networks) into a running report for the current week, and rolls that report over into
 * stored "last week" and "previous week" snapshots. Counters live in ReportPrefs and are updated
 * from the IO scope under a mutex. Each update first calls isCurrentWeek, which generates and
 * migrates the report itself when the current week's end time has passed. Alarm callbacks drive
 * the normal cycle: generateReport snapshots the week, then migrateReport clears the counters and
 * sets the next end time. setupAlarm decides which alarm comes next from how the two stored end
 * times compare.
 */
package com.lantavia.security.reports

import accountprivacy.AccountPrivacyData
import accountprivacy.PrivacyLeak
import android.content.Context
import com.bd.android.shared.crash.ICrashReporter
import com.bd.android.shared.BDUtils
import com.lantavia.applock.sdk.ResultEvent
import com.lantavia.security.FeatureUtils
import com.chilisecurity.security.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import connectivity.ConnectivityMonitor
import connectivity.InternetChangedEvent
import app.attrs.CrashReporter
import com.bd.android.shared.extensions.Extensions.getUtcStartOfWeekTime
import com.bd.android.shared.extensions.Extensions.getUtcTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.joda.time.DateTime
import org.joda.time.DateTimeConstants
import org.joda.time.DateTimeZone
import app.reports.model.Report
import app.reports.model.ReportDay
import app.reports.model.ReportPrefs
import com.lantavia.scanner.ResultInfo
import app.stats2.StatsLogger
import app.reports.ReportUtils
import java.util.concurrent.TimeUnit

/**
 * Holds two stores: currentReport keeps the running counts for the week ending at its endTime, and
 * lastWeeksPrefs keeps the generated reports as JSON plus flags. Coroutines launched on ioScope
 * stop writing once release() has cancelled that scope.
 */
open class ReportsRepository(
    private val currentReport: ReportPrefs,
    private val context: Context,
    private val ioScope: CoroutineScope = CoroutineScope(Dispatchers.IO),
) {
    companion object {
        private const val TAG = "Reports"
        /**
         * The JSON of the most recently generated report. KEY_PW below holds the one generated
         * before it.
         */
        private const val KEY_LW = "report.last_week"
        private const val KEY_PW = "report.previous_week"
        private const val KEY_TS = "report.timestamp"
        private const val KEY_FIRST = "report.first_report_available"
        private const val KEY_INSTALL = "report.install_time"
        private const val KEY_CARD_DISMISS_PREFIX = "report.card_dismissed."
        private const val KEY_ALREADY_SEEN = "report.already_seen"

        /**
         * The process-wide repository. setup() fills it and release() clears it, and get() throws
         * while it is null.
         */
        private var instance: ReportsRepository? = null

        /**
         * Registers with EventBus before setup() and setupAlarm(), so ResultEvent and
         * InternetChangedEvent start arriving at once. Without a prior setup() call these events
         * find no end time, and isCurrentWeek drops them.
         */
        fun setup(context: Context) {
            val prefs = ReportPrefs(context.getSharedPreferences("report.current_week", Context.MODE_PRIVATE))
            val repository = ReportsRepository(prefs, context)
            val eventBus = EventBus.getDefault()
            eventBus.register(repository)

            // Only this path sets the crash reporter; a repository built directly keeps it null,
            // and every callback?. call becomes a no-op.
            repository.callback = CrashReporter()

            repository.setup()
            // setupAlarm runs in its own coroutine, so the alarm may be set after setup() returns.
            repository.setupAlarm()

            instance = repository

            ConnectivityMonitor.start(context)
        }

        /**
         * Does nothing if setup() was never called. Unregistering and cancelling the alarms happen
         * right away, on the calling thread.
         */
        fun release(context: Context) {
            val currentInstance = instance ?: return

            ConnectivityMonitor.stop(context)

            EventBus.getDefault().unregister(currentInstance)
            StatsAlarmReceiver.cancelGenerationAlarm(context)
            StatsAlarmReceiver.cancelMigrationAlarm(context)

            // The instance is nulled and the stores are cleared later, on a separate IO coroutine.
            // Until that coroutine runs, get() still returns the old repository.
            CoroutineScope(Dispatchers.IO).launch {
                val releasedInstance = instance ?: return@launch
                instance = null

                // Cancelling the scope makes isScopeActive false, so any in-flight save coroutines
                // skip their final write before the prefs are cleared.
                releasedInstance.ioScope.apply {
                    if (isActive) {
                        cancel()
                    }
                }

                releasedInstance.currentReport.clear()
                releasedInstance.lastWeeksPrefs.edit().clear().apply()
            }
        }

        @JvmStatic
        fun get(): ReportsRepository = instance ?: throw RuntimeException("ReportsRepository was not initialized.")
    }

    private val gson = Gson()
    /**
     * Serialises each read-modify-write of currentReport. It is not re-entrant, so code already
     * holding it must not call isCurrentWeek.
     */
    private val reportMutex = Mutex()
    private val lastWeeksPrefs = context.getSharedPreferences("report.last_weeks", Context.MODE_PRIVATE)

    private var callback: ICrashReporter? = null

    /**
     * Checked just before each write, so that work started before release() does not write into
     * stores that are about to be cleared.
     */
    fun isScopeActive(scope: CoroutineScope): Boolean {
        if (!scope.isActive) return false
        return true
    }

    /**
     * Only logs and reports to the crash reporter; it never changes stored data. For "generate",
     * the check is flagged whenever the current week of the year is later than, or equal to, the
     * week of the report's end time. For "migrate", an equal week is only flagged when today is
     * not Monday (day 1).
     */
    private fun checkReportDate(report: Report?, type: String) {
        if (report == null) {
            BDUtils.logDebug(TAG, "no last week report, nothing outstanding to log")
            callback?.log("new report generating without last week report")
            return
        }

        val now = DateTime.now()
        val date = DateTime(report.endTimeUtc)

        val bad = now.weekOfWeekyear > date.weekOfWeekyear || (now.weekOfWeekyear == date.weekOfWeekyear && (now.dayOfWeek != 1 || type == "generate"))
        if (bad) {
            BDUtils.logError(TAG, "new report $type on wrong date! $date")
            callback?.log("report $type on wrong date. last report end time: $date")
            callback?.report(Exception("ReportsRepository report $type date issue"))
        } else {
            BDUtils.logDebug(TAG, "$type all good")
            callback?.log("report $type ok with last report end time: $date")
        }
    }

    /**
     * Adds the stored comma-separated counts to list element by element. For example, "1,0,2" plus
     * [0,1,1] gives [1,1,3]. toInt() throws on a non-numeric part, and a stored string with more
     * parts than list throws on the index.
     */
    private fun sumCounts(s: String, list: List<Int>) =
        s.split(",").mapIndexed { i, v -> v.toInt() + list[i] }

    /**
     * Produces "a,b,c" by appending "x," for each item and then deleting the trailing comma. An
     * empty list throws, because deleteCharAt(-1) is out of range.
     */
    private fun joinCounts(list: List<Int>) =
        StringBuffer().also { buffer ->
            list.forEach { buffer.append("$it,") }
            buffer.deleteCharAt(buffer.length - 1)
        }.toString()

    /**
     * At most one notification is shown. The malware message wins whenever anything was infected.
     * Otherwise the generic weekly message needs scanned malware, at least 10 web-security scans,
     * or an unsecured Wi-Fi network.
     */
    private fun showNotificationIfNeeded(weeklyReport: Report) {
        if (!StatsLogger.isNotificationsEnabled(context))
            return

        if (weeklyReport.malwareInfectedCount > 0)
            StatsAlarmReceiver.showNotification(context, R.string.notification_report_malware)
        else if (weeklyReport.malwareScannedTotal > 0 || weeklyReport.webSecScannedTotal >= 10 || weeklyReport.wiFiUnsecured > 0)
            StatsAlarmReceiver.showNotification(context, R.string.notification_weekly_report)
    }

    /**
     * Returns false when no end time was ever set, so every save* call drops its data until
     * setup() has run.
     */
    open suspend fun isCurrentWeek(migration: Boolean = false): Boolean {
        currentReport.endTime?.let {
            if (DateTime.now().millis < it) {
                return true
            }

            if (migration) {
                BDUtils.logInfo(TAG, "isCurrentWeek failed already, attempted to migrate once $it")
                return false
            }

            BDUtils.logInfo(TAG, "passed migration date when saving data, force migrate: $it")

            // The current week has ended: generate and migrate once, then check again.
            reportMutex.withLock {
                // Another coroutine may already have rolled the week over while this one waited
                // for the lock. The end time is compared with the value read before locking, so
                // the rollover happens only once.
                if (currentReport.endTime == it) {
                    generateReport()
                    migrateReport()
                }
            }

            // Re-checks against the new end time. The migration flag stops a second rollover: if
            // the week still looks past, the update is simply dropped.
            return isCurrentWeek(true)
        }

        return false
    }

    /**
     * Snapshots the running counts into KEY_LW, and shifts the former last-week report into
     * KEY_PW. The current counts are not cleared here; migrateReport does that.
     */
    open suspend fun generateReport() {
        val previousReport = getLastWeekReport()

        // If the current end time equals the stored report's end time, this week was already
        // generated. Generating again would overwrite KEY_PW with the report just built from these
        // same counts.
        if (currentReport.endTime == previousReport?.endTimeUtc) {
            BDUtils.logError(TAG, "tried generating report for same week, drop generation")
            callback?.log("tried generating report for same week, drop generation")
            callback?.report(IllegalStateException("Report already generated for current report"))
            return
        }

        val lastWeekReport = currentReport.buildReport(previousReport)

        if (!isScopeActive(ioScope)) return

        // clear() also removes every other key in this file. That includes card dismissals, the
        // already-seen flag, the first-report time and the install time, so all of these reset
        // with each generated report.
        lastWeeksPrefs.edit()
            .clear()
            .putString(KEY_PW, gson.toJson(previousReport))
            .putString(KEY_LW, gson.toJson(lastWeekReport))
            .putLong(KEY_TS, System.currentTimeMillis())
            .apply()

        BDUtils.logDebug(TAG, "generated LAST=${gson.toJson(lastWeekReport)}")
        BDUtils.logDebug(TAG, "generated PREVIOUS=${gson.toJson(previousReport)}")

        checkReportDate(previousReport, "generate")
    }

    /**
     * Rebuilds last week's report from the counts gathered since generation, clears the counters,
     * and starts the next week. It is expected to run after generateReport for the same end time.
     */
    internal suspend fun migrateReport() {
        val lastWeekReport = getLastWeekReport()
        val lastLastWeekReport = getPreviousWeekReport()

        currentReport.endTime?.let {
            // A mismatch is only logged and reported; the migration still goes on.
            if (it != lastWeekReport?.endTimeUtc) {
                val description = "tried migrating report for different week, log migration since this is an unusual case: " +
                        "$lastWeekReport vs $it"
                BDUtils.logError(TAG, description)

                callback?.log(description)
                callback?.report(IllegalStateException("Report migrating for different report, check logs"))
            }
        }

        // Built against the report from two weeks ago, because KEY_LW already holds this week's
        // snapshot. Counts saved between generation and migration are folded in this way.
        val finalLastWeekReport = currentReport.buildReport(lastLastWeekReport)

        if (!isScopeActive(ioScope)) return

        // Compared with equals. An unchanged report is not rewritten, and the counters are cleared
        // either way below.
        if (finalLastWeekReport != lastWeekReport) {
            lastWeeksPrefs
                .edit()
                .putString(KEY_LW, gson.toJson(finalLastWeekReport))
                .apply()
        }

        BDUtils.logDebug(TAG, "migrated from: =$lastWeekReport")
        BDUtils.logDebug(TAG, "migrated to: =$finalLastWeekReport")
        BDUtils.logDebug(TAG, "migrated previous: =$lastLastWeekReport")

        currentReport.clear()

        // The next end time is midnight of the following Monday, based on ReportDay's today. For
        // example, a Wednesday becomes that week's Monday, then the next Monday at 00:00.
        val endTime = ReportDay.INSTANCE.today
            .withTimeAtStartOfDay()
            .withDayOfWeek(1)
            .plusWeeks(1)
            .withTimeAtStartOfDay()
            .millis
        currentReport.endTime = endTime

        BDUtils.logInfo(TAG, "new endTime: =$endTime")

        checkReportDate(lastWeekReport, "migrate")
    }

    /**
     * Runs once per set of stored data; an existing end time means the repository was already set
     * up. Only end time, install time and first-report time are written here.
     */
    open fun setup() {
        if (currentReport.endTime != null) {
            BDUtils.logInfo(TAG, "repository was previously setup, do nothing")
            return
        }

        // An existing report means a week was generated but not yet migrated. Copying its end time
        // makes both end times equal, and setupAlarm reads that state as "migration pending".
        if (lastWeeksPrefs.contains(KEY_LW)) {
            lastWeeksPrefs.getString(KEY_LW, null)?.let {
                gson.fromJson(it, Report::class.java)?.let { r ->
                    val endTime = r.endTimeUtc
                    BDUtils.logInfo(TAG, "found report, setting end time: $endTime : report:$r")
                    currentReport.endTime = endTime
                }
            }
        }else{
            if (currentReport.installTime == null) {
                // Falls back to now when no install time was stored in lastWeeksPrefs.
                lastWeeksPrefs.getLong(KEY_INSTALL, DateTime.now().millis).also {
                    currentReport.installTime = it
                    BDUtils.logInfo(TAG, "found no install time in current report: $it vs now: ${DateTime.now().millis}")
                }
            }

            if (!lastWeeksPrefs.contains(KEY_FIRST)) {
                val firstReport = StatsAlarmReceiver.firstReportTime()
                lastWeeksPrefs
                    .edit()
                    .putLong(KEY_FIRST, firstReport)
                    .apply()
                BDUtils.logInfo(TAG, "added first report: $firstReport")
            }

            // By default the week ends at the start of next week in UTC. A stored first-report
            // time overrides this: for example, a first report at 18:30 UTC ends the week at 00:00
            // UTC of the following day.
            var endTime = DateTime.now().getUtcStartOfWeekTime()
                .plusWeeks(1)
                .withTimeAtStartOfDay()
                .millis

            val firstReport = lastWeeksPrefs.getLong(KEY_FIRST, 0)
            if (firstReport != 0L) {
                endTime = DateTime(firstReport, DateTimeZone.UTC)
                    .plusDays(1)
                    .withTimeAtStartOfDay()
                    .millis
            }

            currentReport.endTime = endTime
            BDUtils.logInfo(TAG, "added end time: $endTime")
        }

    }

    /**
     * Returns the whole days from now until the stored first-report time, clamped at 0. For
     * example, 3.5 days gives 3. A missing first-report time (-1) or one already past gives 0.
     */
    open fun daysSince(now: Long): Int {
        val firstReport = lastWeeksPrefs.getLong(KEY_FIRST, -1L)

        return TimeUnit.MILLISECONDS
            .toDays(firstReport - now)
            .toInt()
            .coerceAtLeast(0)
    }

    /**
     * Delivered by EventBus on a background thread; results other than success and failure are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onAppLockEvent(event: ResultEvent) {
        when (event.result) {
            ResultEvent.ResultCode.SUCCESS -> saveSuccess()
            ResultEvent.ResultCode.FAIL -> saveFailed()
            else -> {}
        }
    }

    /**
     * The count is read and written inside the same lock, so concurrent failures cannot lose an
     * increment.
     */
    private fun saveFailed() {
        ioScope.launch {
            if (!isCurrentWeek()) return@launch

            reportMutex.withLock {
                val failedUnlocks = currentReport.failedUnlocks
                if (!isScopeActive(ioScope)) return@launch

                currentReport.failedUnlocks = failedUnlocks + 1
            }
        }
    }

    private fun saveSuccess() {
        ioScope.launch {
            if (!isCurrentWeek()) return@launch

            reportMutex.withLock {
                val successfulUnlocks = currentReport.successfulUnlocks
                if (!isScopeActive(ioScope)) return@launch

                currentReport.successfulUnlocks = successfulUnlocks + 1
            }
        }
    }

    /**
     * Chooses the next alarm from the stored state. With no generated report, it uses the
     * first-report time, or the generic generation alarm when that is unknown. With differing end
     * times, the week has been migrated and is waiting for generation. With equal end times, the
     * week has been generated and is waiting for migration.
     */
    private fun setupAlarm() {
        ioScope.launch {
            if (!lastWeeksPrefs.contains(KEY_LW)) {
                if (lastWeeksPrefs.contains(KEY_FIRST)) {
                    // The default is never used, because the key was checked just above.
                    val firstReport = lastWeeksPrefs.getLong(KEY_FIRST, StatsAlarmReceiver.firstReportTime())
                    StatsAlarmReceiver.setAlarmAt(context, firstReport)
                    BDUtils.logInfo(TAG, "setupAlarm by first: $firstReport")
                    callback?.log("setting generation alarm by first report")

                    return@launch
                } else {
                    val report = getLastWeekReport()
                    BDUtils.logError(
                        TAG, "corner case in setupAlarm: no prefs stored! $report + ${
                            lastWeeksPrefs.getLong(
                                KEY_FIRST,
                                -1
                            )
                        }"
                    )

                    callback?.report(IllegalStateException("Current and last reports are null."))
                    StatsAlarmReceiver.setGenerationAlarm(context)
                    return@launch
                }

            } else {
                BDUtils.logInfo(TAG, "setupAlarm, HAS LAST WEEK")

                val report = getLastWeekReport()
                val lastReportEndTime = report?.endTimeUtc
                val currentReportEndTime = currentReport.endTime

                if (lastReportEndTime == null || currentReportEndTime == null) {
                    BDUtils.logError(
                        TAG,
                        "corner case in setupAlarm: there are nulls?!?! current:$currentReportEndTime vs last:$lastReportEndTime"
                    )

                    callback?.log("current:$currentReportEndTime")
                    callback?.log("last:$lastReportEndTime")
                    callback?.report(IllegalStateException("Current and last reports have nulls"))

                    StatsAlarmReceiver.setGenerationAlarm(context)
                    return@launch
                }

                val now = DateTime.now().getUtcTime()

                // Expected ordering here: last end time <= now <= current end time. Anything
                // outside that is reported, but the generation alarm is set anyway.
                if (currentReportEndTime != lastReportEndTime) {
                    BDUtils.logInfo(
                        TAG,
                        "setupAlarm this week: $currentReportEndTime > ${now.millis} > $lastReportEndTime"
                    )

                    if (currentReportEndTime < now.millis || now.millis < lastReportEndTime) {
                        BDUtils.logError(
                            TAG,
                            "corner case in setupAlarm: time is messed up:current:$currentReportEndTime vs now:${now.millis} vs last:$lastReportEndTime"
                        )

                        callback?.report(IllegalStateException("Current report was generated before sunday."))
                    }

                    StatsAlarmReceiver.setGenerationAlarm(context)
                    callback?.log("setting generation alarm for this week")

                    return@launch
                } else {
                    BDUtils.logInfo(
                        TAG,
                        "setupAlarm, currentReportEndTime == $currentReportEndTime"
                    )

                    // Still before the last report's end, so only the migration is outstanding.
                    // The migration alarm is set, and it is also flagged unless today is Sunday.
                    if (now.millis <= lastReportEndTime) {
                        if (now.dayOfWeek != DateTimeConstants.SUNDAY) {
                            BDUtils.logError(
                                TAG,
                                "corner case in setupAlarm: report generated before sunday: current is : $currentReportEndTime vs report: ${getLastWeekReport()}"
                            )

                            callback?.report(IllegalStateException("Current report was generated before sunday."))
                        }

                    } else {
                        BDUtils.logError(
                            TAG,
                            "corner case in setupAlarm: report was not migrated after sunday: current is : $currentReportEndTime vs report: ${getLastWeekReport()}"
                        )

                        callback?.report(IllegalStateException("Current report was not migrated after sunday."))

                        // The end time has already passed without a migration, so it is done
                        // inline, without the mutex, and a generation alarm is set for the new
                        // week.
                        migrateReport()
                        StatsAlarmReceiver.setGenerationAlarm(context)
                        callback?.log("setting generation alarm for this week")
                        return@launch
                    }

                    BDUtils.logInfo(TAG, "setupAlarm, incoming $lastReportEndTime, set migrate")
                    StatsAlarmReceiver.setMigrationAlarm(context)
                    callback?.log(
                        "setting migration alarm for this week"
                    )
                    return@launch
                }
            }

        }
    }

    /**
     * Collects every non-null item with severity 0 across all accounts, and appends those not yet
     * stored to the week's JSON list of new breaches.
     */
    fun saveAccountResults(accounts: List<AccountPrivacyData>) {
        ioScope.launch {
            if (!isCurrentWeek()) return@launch

            if (accounts.isEmpty()) return@launch

            val targetList = buildList {
                accounts.forEach {
                    it.items?.filter { item -> item?.severity == 0 }?.forEach { item ->
                        if (item != null) add(item)
                    }
                }
            }

            if (targetList.isEmpty()) return@launch

            reportMutex.withLock {
                val existingBreaches = currentReport.newBreaches.let {
                    if (it == null) {
                        emptyList()
                    } else {
                        gson.fromJson<List<PrivacyLeak>>(it, object : TypeToken<List<PrivacyLeak>>() {}.type)
                    }
                }

                val filteredList = targetList.toMutableList()
                // Removes one matching occurrence per stored leak, using equals. For example,
                // stored [A, B] and incoming [B, C] leave [C], and [A, B, C] is saved.
                existingBreaches.forEach(filteredList::remove)

                // Returning inside withLock still releases the mutex.
                if (filteredList.isEmpty()) return@launch

                val leaksToSave = existingBreaches.toMutableList().apply {
                    addAll(filteredList)
                }

                val newBreachesJson = gson.toJson(leaksToSave)

                if (!isScopeActive(ioScope)) return@launch
                currentReport.newBreaches = newBreachesJson
            }
        }
    }

    fun saveAccountValidated() {
        ioScope.launch {
            if (!isCurrentWeek()) return@launch

            reportMutex.withLock {
                val newValidatedAccounts = currentReport.newAccounts
                if (!isScopeActive(ioScope)) return@launch

                currentReport.newAccounts = newValidatedAccounts + 1
            }
        }
    }

    open fun saveAccountsScanned() {
        ioScope.launch {
            if (!isCurrentWeek()) return@launch

            reportMutex.withLock {
                val totalScans = currentReport.totalScans
                if (!isScopeActive(ioScope)) return@launch

                currentReport.totalScans = totalScans + 1
            }
        }
    }

    fun saveBreachSolved() {
        ioScope.launch {
            if (!isCurrentWeek()) return@launch

            reportMutex.withLock {
                val solvedBreaches = currentReport.solvedBreaches
                if (!isScopeActive(ioScope)) return@launch

                currentReport.solvedBreaches = solvedBreaches + 1
            }
        }
    }

    /**
     * Per-category detection counts from this scan are added onto the week's stored counts, or
     * become the counts when none are stored.
     */
    fun saveMalwareResult(scanResult: List<ResultInfo>) {
        ioScope.launch {
            if (!isCurrentWeek()) return@launch

            val currentValues = ReportUtils.countDetections(scanResult)
            reportMutex.withLock {
                val malwareItems = ReportPrefs.getMalwareStatsDefault(currentReport, 0, 1, null)?.let {
                    sumCounts(it, currentValues)
                } ?: currentValues

                val finalJoinedString = joinCounts(malwareItems)

                if (!isScopeActive(ioScope)) return@launch

                BDUtils.logDebug(TAG, "saving MALWARE info: $finalJoinedString")
                currentReport.setMalwareStats(finalJoinedString)
            }
        }
    }

    /**
     * Same accumulation as malware, but using the presence flags built from the scan result codes.
     */
    fun saveWebSecResult(scanResult: List<Int>) {
        ioScope.launch {
            if (!isCurrentWeek()) return@launch

            val currentValues = ReportUtils.presenceFlags(scanResult)
            reportMutex.withLock {
                val websecItems = ReportPrefs.getWebSecStatsDefault(currentReport, 0, 1, null)?.let {
                    sumCounts(it, currentValues)
                } ?: currentValues

                val finalJoinedString = joinCounts(websecItems)

                if (!isScopeActive(ioScope)) return@launch

                BDUtils.logDebug(TAG, "saving WEBSEC info: $finalJoinedString")
                currentReport.setWebSecStats(finalJoinedString)
            }
        }
    }

    /**
     * Each card has its own boolean key. These flags are wiped when generateReport clears the
     * file.
     */
    fun dismissCard(cardId: String) {
        lastWeeksPrefs
            .edit()
            .putBoolean("$KEY_CARD_DISMISS_PREFIX$cardId", true)
            .apply()
    }

    open fun setAlreadySeen() {
        lastWeeksPrefs.edit().putBoolean(KEY_ALREADY_SEEN, true).apply()
    }

    /**
     * The clear-stats action migrates the report. The notification action generates it, then
     * notifies from the report just stored. Unknown actions only reschedule.
     */
    fun onAlarm(sAction: String) {
        ioScope.launch {
            BDUtils.logInfo(TAG, "triggered alarm: $sAction")

            when (sAction) {
                "com.lantavia.security.CLEAR_STATS" -> {
                    migrateReport()
                }

                "com.lantavia.security.STATS_NOTIFICATION" -> {
                    generateReport()
                    getLastWeekReport()?.let { showNotificationIfNeeded(it) }
                }

                else -> {}
            }

            // Schedules the next alarm from the state the action just produced; this launches a
            // further coroutine.
            setupAlarm()
        }
    }

    /**
     * On each connectivity change, records the connected Wi-Fi network as seen this week, and
     * tracks whether it is unsecured.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onInternetChanged(event: InternetChangedEvent) {
        ioScope.launch {
            if (!isCurrentWeek()) return@launch

            val scanResult = FeatureUtils.getConnectedWifi(context) ?: return@launch

            // The network is keyed by BSSID and SSID concatenated.
            val id = scanResult.BSSID + scanResult.SSID
            val secured = FeatureUtils.isSecured(scanResult)

            reportMutex.withLock {
                val networks = currentReport.networks
                    ?.toMutableSet() ?: mutableSetOf()
                val unsecuredNetworks = currentReport.unsecuredNetworks
                    ?.toMutableSet() ?: mutableSetOf()

                if (!isScopeActive(ioScope)) return@launch

                if (networks.add(id)) currentReport.networks = networks
                // A network that becomes secured leaves the unsecured set, and one that becomes
                // unsecured joins it. Prefs are written only when a set actually changed.
                val modifiedUnsecured =
                    if (secured) unsecuredNetworks.remove(id) else unsecuredNetworks.add(id)
                if (modifiedUnsecured) currentReport.unsecuredNetworks = unsecuredNetworks
            }
        }
    }

    open fun isCardDismissed(cardId: String): Boolean =
        lastWeeksPrefs.getBoolean("$KEY_CARD_DISMISS_PREFIX$cardId", false)

    open fun isAlreadySeen(): Boolean {
        return lastWeeksPrefs.getBoolean(KEY_ALREADY_SEEN, false)
    }

    /**
     * Returns 0 when no report has been generated since the last clear.
     */
    open fun lastGeneratedTime(): Long = lastWeeksPrefs.getLong(KEY_TS, 0)

    /**
     * Returns null when nothing is stored. A stored value that is not valid JSON makes Gson throw.
     */
    open suspend fun getLastWeekReport(): Report? {
        return withContext(Dispatchers.IO) {
            lastWeeksPrefs.getString(KEY_LW, null)?.let {
                gson.fromJson(it, Report::class.java)
            }
        }
    }

    open suspend fun getPreviousWeekReport(): Report? {
        return withContext(Dispatchers.IO) {
            lastWeeksPrefs.getString(KEY_PW, null)?.let {
                gson.fromJson(it, Report::class.java)
            }
        }
    }
}
