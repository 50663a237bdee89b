/*
 * Decides whether a standalone end-user subscriber may be offered a migration trial, and runs that
 * trial's lifecycle through scheduled tasks, a notification and dashboard cards. When migration is
 * enabled, scheduleMigrationIfNeeded registers BravaLiaReceiver and may enqueue BravaLiaWorker.
 * startMigration then records the trial in settings, schedules a notification-removal task and a
 * trial reminder, swaps the cards and posts the notification. Eligibility combines
 * subscription-manager fields with a billing period, taken from the purchased Google Play product
 * or guessed from days left, and checks a days-left window for that period. onMigrationCleanup
 * cancels both tasks, unregisters the receiver and clears the notification; all lasting state
 * lives in AppServices settings and the scheduler.
 */
package bravaLia

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import app.attrs.AppServices
import app.notify.NotificationHelper
import billing.GoogleBillingRepository
import billing.SkuLists
import com.bd.android.shared.scheduler.TaskScheduler
import com.lantavia.security.AppConfig
import com.lantavia.security.ec.AnalyticsTracker
import com.lantavia.security.material.MainActivity
import com.lantavia.security.migrate_to_ts.BravaLiaReceiver
import com.lantavia.security.migrate_to_ts.BravaLiaWorker
import com.lantavia.security.receivers.DismissNotificationReceiver
import com.chilisecurity.security.R
import intents.IntentKeys
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeUnit
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import common.Preconditions

object BravaLiaHelper {

    /**
     * The same ID is used to post, look up and cancel the trial notification, so all three stay
     * tied to one notification slot.
     */
    private const val NOTIFICATION_ID = 1008
    private const val REMOVE_NOTIFICATION_DELAY_DAYS = 15L
    private const val VIEW_TYPE = "migrate_to_ts"

    fun isMigrationEligible(): Boolean {
        // The && chain stops at the first failing check, so later subscription-manager and license
        // lookups run only for standalone end users.
        return hasMatchingOfferType() && isEndUser() && hasRecurringSubscription() && isEligibleForMigration()
    }

    fun isMigrationAllowed(): Boolean {
        // When AppConfig.hasTsTrial is true, the stored settings flag is not read at all.
        return if (AppConfig.hasTsTrial) true else AppServices.getSettings().isBravaLiaAllowed()
    }

    fun startMigration(context: Context) {
        // The removal task is scheduled first, so a posted notification is taken down after 15
        // days even if a later step fails.
        scheduleRemoveNotification(context)
        AppServices.getSettings().onBravaLiaTrialStarted()
        // The reminder delay follows the billing period: 30 days for P1M and 60 days for P1Y,
        // replacing the default of 7.
        scheduleTrialReminder(context, getTrialDays())
        trackMigrationStart()
        showTrialNotification(context)
    }

    fun cancelTrialNotification(context: Context) {
        Preconditions.cancelNotification(NOTIFICATION_ID, context)
        // Only the removal task is cancelled here; the MIGRATE_TO_TS_TRIAL reminder keeps running,
        // unlike in onMigrationCleanup.
        TaskScheduler.getInstance(context).cancelOneOffTask("com.lantavia.security.action.REMOVE_NOTIFICATION")
    }

    // Status 2000 or 4000 means the trial code is already active on the account
    fun isTsCodeApplied(): Boolean {
        // Unlike applyTrialCode, this call is not moved to Dispatchers.IO, so it runs on the
        // caller's thread.
        val status =
            AppServices.getSubscriptionManager()
                .applyActivationCode("TS_TRIAL_CODE_PLACEHOLDER", AppConfig.fullConnectAppId, true)
        return status == 2000 || status == 4000
    }

    fun scheduleMigrationIfNeeded(context: Context) {
        if (!AppServices.getSettings().isBravaLiaEnabled()) return
        val appContext = context.applicationContext
        val receivers: BravaLiaReceiver.Companion = BravaLiaReceiver.Companion
        receivers.register(appContext)
        // A check time of 0 means none has been stored yet, so the worker is enqueued only until a
        // time is recorded; the receiver is registered on every call.
        if (AppServices.getSettings().getBravaLiaCheckTime() == 0L) {
            scheduleMigrationWorker(context)
        }
    }

    fun onMigrationCleanup(context: Context) {
        cancelScheduledAlarms(context)
        val appContext = context.applicationContext
        val receivers: BravaLiaReceiver.Companion = BravaLiaReceiver.Companion
        receivers.unregister(appContext)
        clearStaleNotification(context)
    }

    /**
     * Runs the activation call on the IO dispatcher and returns its raw status, which callers can
     * test against 2000 and 4000 as isTsCodeApplied does.
     */
    suspend fun applyTrialCode(): Int = withContext(Dispatchers.IO) {
        AppServices.getSubscriptionManager()
            .applyActivationCode("TS_TRIAL_CODE_PLACEHOLDER", AppConfig.fullConnectAppId, false)
    }

    private fun isEligibleForMigration(): Boolean {
        val period = getSubscriptionPeriod()
        val totalLeftDays = AppServices.getLicenseInfo().getDaysLeft()
        // Example: a P1M subscription with 20 days left passes, but the same one with 26 left
        // fails; any other period string is never eligible.
        return when {
            period == "P1M" -> isMonthlyRange(totalLeftDays)
            period == "P1Y" -> isYearlyRange(totalLeftDays)
            else -> false
        }
    }

    private fun hasMatchingOfferType(): Boolean {
        return AppServices.getSubscriptionManager()
            .getBundleId(AppConfig.fullConnectAppId) == AppConfig.bundleNameStandalone
    }

    private fun isEndUser(): Boolean {
        return AppServices.getSubscriptionManager().getType(AppConfig.fullConnectAppId) == "end_user"
    }

    private fun hasRecurringSubscription(): Boolean {
        // The check passes when the lifecycle is either "recurrent" or "one-time"; any other value
        // fails.
        return AppServices.getSubscriptionManager().getLifeCycle(AppConfig.fullConnectAppId) == "recurrent" ||
                AppServices.getSubscriptionManager().getLifeCycle(AppConfig.fullConnectAppId) == "one-time"
    }

    // Yearly subscriptions qualify with 60 to 335 days left
    private fun isYearlyRange(totalLeftDays: Int): Boolean {
        return totalLeftDays in 60..<336
    }

    // Monthly subscriptions qualify with 10 to 25 days left
    private fun isMonthlyRange(totalLeftDays: Int): Boolean {
        return totalLeftDays in 10..<26
    }

    private fun getSubscriptionPeriod(): String {
        val boughtSubscription =
            GoogleBillingRepository.findPurchasedSku(SkuLists.BMS_INAPP_PRODUCTS)
                ?: return getDefaultSubscriptionPeriod()
        // If no product was bought, or its period cannot be mapped, the period is inferred from
        // the days left instead.
        return SkuLists.toPeriod(boughtSubscription) ?: getDefaultSubscriptionPeriod()
    }

    private fun getDefaultSubscriptionPeriod(): String {
        // Example: 30 days left gives "P1M" and 31 days gives "P1Y".
        return if (AppServices.getLicenseInfo().getDaysLeft() <= 30) "P1M" else "P1Y"
    }

    private fun getTrialDays(): Long {
        // If toPeriod returns a string other than P1M or P1Y, the trial falls back to 30 days.
        return when (getSubscriptionPeriod()) {
            "P1M" -> 30
            "P1Y" -> 60
            else -> 30
        }.toLong()
    }

    private fun trackMigrationStart() {
        // Both cards are removed before START is added back, so repeated starts leave exactly one
        // START card.
        AppServices.getCardManager().removeCard("CARD_MIGRATE_TO_TS_START")
        AppServices.getCardManager().removeCard("CARD_MIGRATE_TO_TS_EMAIl")
        AppServices.getCardManager().addCard("CARD_MIGRATE_TO_TS_START")
    }

    private fun showTrialNotification(context: Context) {
        val notificationName =
            "notification_ts_trial_${AppServices.getSettings().getBravaLiaNotificationCount()}"
        val deleteIntent =
            DismissNotificationReceiver.createPendingIntent(
                context,
                VIEW_TYPE,
                notificationName
            )
        NotificationHelper.showWithAlert(
            context,
            "FEATURE_ACTIVATION",
            NOTIFICATION_ID,
            context.getString(R.string.migrate_to_ts_notification_title),
            context.getString(R.string.migrate_to_ts_notification_text),
            R.drawable.notification_app_logo,
            R.color.notification_icon_color,
            true,
            false,
            false,
            buildLaunchIntent(context),
            deleteIntent,
            false
        )
        AnalyticsTracker.getInstance().trackEvent(VIEW_TYPE, notificationName, "shown", false)
    }

    fun scheduleMigrationWorker(context: Context) {
        // The worker waits until the device is online and the battery is not low.
        val constraints = Constraints.Builder()
            .setRequiresBatteryNotLow(true)
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val migrateWork =
            OneTimeWorkRequest.Builder(BravaLiaWorker::class.java)
                .setConstraints(constraints)
                .build()
        WorkManager.getInstance(context).enqueue(migrateWork)
    }

    fun clearStaleNotification(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // activeNotifications needs API 23, so the auto_dismiss event is tracked only there,
            // and only if the notification is still showing; the cancel below runs on every
            // version.
            if (notificationManager.activeNotifications?.any { it.id == NOTIFICATION_ID } == true) {
                AnalyticsTracker.getInstance().trackEvent(VIEW_TYPE, null, "auto_dismiss", false)
            }
        }
        Preconditions.cancelNotification(NOTIFICATION_ID, context)
    }

    fun scheduleTrialReminder(context: Context, delayDays: Long = 7) {
        if (!AppServices.getSettings().isBravaLiaEnabled()) return
        TaskScheduler.getInstance(context).scheduleOneOffReplacing(
            0,
            "com.lantavia.security.action.MIGRATE_TO_TS_TRIAL",
            null,
            TimeUnit.DAYS.toSeconds(delayDays),
            true,
            false
        )
    }

    private fun scheduleRemoveNotification(context: Context) {
        TaskScheduler.getInstance(context).scheduleOneOffReplacing(
            0,
            "com.lantavia.security.action.REMOVE_NOTIFICATION",
            null,
            TimeUnit.DAYS.toSeconds(REMOVE_NOTIFICATION_DELAY_DAYS),
            false,
            false
        )
    }

    private fun cancelScheduledAlarms(context: Context) {
        // Both known one-off tasks are cancelled, so neither a reminder nor a notification removal
        // fires after cleanup.
        TaskScheduler.getInstance(context).cancelOneOffTask("com.lantavia.security.action.MIGRATE_TO_TS_TRIAL")
        TaskScheduler.getInstance(context).cancelOneOffTask("com.lantavia.security.action.REMOVE_NOTIFICATION")
    }

    private fun buildLaunchIntent(context: Context): PendingIntent {
        val launchIntent = Intent(context, MainActivity::class.java).apply {
            addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
            )
            putExtra("tab", R.id.navigation_dashboard)
            putExtra(
                "source",
                "notification_ts_trial"
            )
            // This extra, together with the dashboard tab and source extras, tells MainActivity to
            // open the subscription purchase flow.
            putExtra(IntentKeys.OPEN_TS_BUY_SUBSCRIPTION.key(), true)
        }
        return PendingIntent.getActivity(
            context,
            System.currentTimeMillis().toInt(),
            launchIntent,
            getPendingIntentFlags()
        )
    }

    private fun getPendingIntentFlags(): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            // FLAG_IMMUTABLE is only available from API 23, so older versions use
            // FLAG_CANCEL_CURRENT alone; that flag cancels any existing matching PendingIntent
            // before creating a new one.
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        else
            PendingIntent.FLAG_CANCEL_CURRENT
    }
}
