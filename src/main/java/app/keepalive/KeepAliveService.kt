/*
 * Keeps a recurring keep-alive ping running. Subscription input is stored in SettingsStore, the
 * last ping time is stored in ScanPreferences, and a CountDownTimer on the main thread calls
 * callPingAndReschedule when the next ping is due. syncKeepAlivePingInputData stores the input and
 * then goes through tryStartInitialPingCallWithSchedule, which decides between pinging now and
 * only making sure a countdown exists. A ping that succeeds or fails records a new timestamp and
 * schedules the next timer, so pings repeat roughly once a day. pingJob, pingTimerJob and
 * pingTimer hold the running work so a new schedule or onLogout can cancel it.
 */
package app.keepalive

import android.content.Context
import android.os.CountDownTimer
import app.auth.login.ProductInfoProvider
import app.evrovio.getAppVersionName
import app.evrovio.getOsVersion
import app.evrovio.Logger
import app.evrovio.PluginTag
import app.evrovio.ScanPreferences
import app.evrovio.ScopeOwner
import app.offline.events.SettingsStore
import com.chilisecurity.security.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Timer and job state live only in instance fields, while input data and the timestamp live in
 * storage, so a new instance sees the stored values but none of the running timers.
 */
class KeepAliveService(
    private val context: Context,
    private val settingsStoreManager: SettingsStore,
    private val sharedPrefHelper: ScanPreferences,
    private val service: ProductInfoProvider,
    private val trackingHelper: KeepAliveTrackingHelper,
    private val serviceCoroutineScope: ScopeOwner,
) {

    /**
     * Read once at construction and reused in every ping body.
     */
    private val appVersion = getAppVersionName(context)
    private val os = "android"
    private val osVersion = getOsVersion()
    /**
     * Assigned inside the main-dispatcher job of schedulePingCall; null means no countdown is
     * held, which tryStartInitialPingCallWithSchedule checks to avoid restarting one.
     */
    private var pingTimer: CountDownTimer? = null
    /**
     * Job of the last ping; the request is launched as its child, so cancelling it on logout also
     * cancels the request coroutine.
     */
    private var pingJob: Job? = null
    /**
     * Job that builds the timer on the main dispatcher; cancelling it before it runs keeps that
     * timer from being created.
     */
    private var pingTimerJob: Job? = null

    /**
     * A null subscriptionServiceId is stored as given and later leaves service_id out of the
     * request body.
     */
    fun syncKeepAlivePingInputData(
        appBundleId: String,
        subscriptionState: String,
        subscriptionServiceId: String?,
    ) {
        Logger.debug(
            PluginTag.className,
            "KeepAliveService - syncKeepAlivePingInputDataForAndroid appBundleId: $appBundleId",
        )
        Logger.debug(
            PluginTag.className,
            "KeepAliveService - syncKeepAlivePingInputDataForAndroid subscriptionState: $subscriptionState",
        )
        Logger.debug(
            PluginTag.className,
            "KeepAliveService - syncKeepAlivePingInputDataForAndroid subscriptionServiceId: $subscriptionServiceId",
        )
        // These must be written before the call below, because both the missing-data check and the
        // ping body read the values back from the store rather than from the arguments.
        settingsStoreManager.setKeepAlivePingAppBundleId(appBundleId)
        settingsStoreManager.setKeepAlivePingSubscriptionState(subscriptionState)
        settingsStoreManager.setKeepAlivePingActiveSubscriptionServiceId(subscriptionServiceId)

        // start or update the ping count down
        tryStartInitialPingCallWithSchedule(
            shouldForcePingCallAndRescheduleForEvents = false,
            isFromUserOrOsServiceRestart = false,
        )
    }

    /**
     * Missing bundle id or subscription state always leads only to scheduling. Event calls after a
     * user or OS restart only schedule. Other event calls ping at once when at least six hours
     * have passed since the last ping. Non-event calls ping at once only when no timestamp is
     * stored.
     */
    fun tryStartInitialPingCallWithSchedule(
        shouldForcePingCallAndRescheduleForEvents: Boolean,
        isFromUserOrOsServiceRestart: Boolean,
    ) {
        Logger.debug(
            PluginTag.className,
            "KeepAliveService - tryStartInitialPingCallWithSchedule - START",
        )
        Logger.debug(
            PluginTag.className,
            "KeepAliveService - tryStartInitialPingCallWithSchedule shouldForcePingCallAndRescheduleForEvents: $shouldForcePingCallAndRescheduleForEvents",
        )
        Logger.debug(
            PluginTag.className,
            "KeepAliveService - tryStartInitialPingCallWithSchedule isFromUserOrOsServiceRestart: $isFromUserOrOsServiceRestart",
        )

        // Zero means no ping has been recorded, either ever or since logout cleared it.
        val lastPingCallTimestamp = getLastPingCallTimestamp()
        val appBundleId = settingsStoreManager.getKeepAlivePingAppBundleId()
        val subscriptionState = settingsStoreManager.getKeepAlivePingSubscriptionState()

        // Here a timer is set instead of pinging; when it fires, the ping reads the store again
        // and, if data is still missing, reports no_subscription_data.
        if (appBundleId.isNullOrEmpty() || subscriptionState.isNullOrEmpty()) {
            Logger.error(
                PluginTag.className,
                "KeepAliveService - tryStartInitialPingCallWithSchedule - schedule for missing data",
            )
            schedulePingCall()
        } else if (shouldForcePingCallAndRescheduleForEvents) { // events ping
            Logger.debug(
                PluginTag.className,
                "KeepAliveService - tryStartInitialPingCallWithSchedule - shouldForcePingCallAndRescheduleForEvents",
            )
            if (isFromUserOrOsServiceRestart) {
                Logger.debug(
                    PluginTag.className,
                    "KeepAliveService - tryStartInitialPingCallWithSchedule - schedule for isFromUserOrOsServiceRestart",
                )
                // Schedules only when no countdown is held, so a restart does not push back a ping
                // that is already counting down.
                if (pingTimer == null) {
                    schedulePingCall()
                }
            } else {
                val lastTs = getLastPingCallTimestamp()
                // With no stored timestamp the elapsed time is 0, below six hours, so the event
                // only schedules. For example, a last ping 7 hours ago gives 25,200,000 ms, which
                // is at least SIX_HOURS_IN_MILLIS (21,600,000), so the ping runs now.
                val scheduleIntervalInMillis = if (lastTs > 0L) {
                    System.currentTimeMillis() - lastTs // elapsed time
                } else {
                    0L
                }
                if (scheduleIntervalInMillis >= SIX_HOURS_IN_MILLIS) {
                    // call ping now
                    Logger.debug(
                        PluginTag.className,
                        "KeepAliveService - tryStartInitialPingCallWithSchedule - call ping for event",
                    )
                    callPingAndReschedule()
                } else {
                    if (pingTimer == null) {
                        schedulePingCall()
                    }
                }
            }
        } else {
            Logger.debug(
                PluginTag.className,
                "KeepAliveService - tryStartInitialPingCallWithSchedule - shouldForcePingCallAndRescheduleForEvents FALSE",
            )
            // The first ping, or the first after logout, goes out immediately; later calls keep
            // the existing countdown.
            if (lastPingCallTimestamp == 0L) {
                Logger.debug(
                    PluginTag.className,
                    "KeepAliveService - tryStartInitialPingCallWithSchedule - initial ping",
                )
                callPingAndReschedule()
            } else {
                if (pingTimer == null) {
                    schedulePingCall()
                }
            }
        }
        Logger.debug(
            PluginTag.className,
            "KeepAliveService - tryStartInitialPingCallWithSchedule - END",
        )
    }

    /**
     * Clears the stored input and the timestamp and stops the timer and the request, so the next
     * sync finds a zero timestamp and pings immediately.
     */
    fun onLogout() {
        Logger.debug(PluginTag.className, "KeepAliveService - onLogout")
        resetScheduledPingCall()
    }

    /**
     * Runs one ping on IO; onPingSuccess or onPingError then stores a new timestamp and schedules
     * the next timer.
     */
    private fun callPingAndReschedule() {
        Logger.debug(PluginTag.className, "KeepAliveService - callPingAndReschedule")
        // stop previous
        stopScheduledPingCall()

        // exec ping
        pingJob = serviceCoroutineScope.launch(Dispatchers.IO) {
            // Exceptions thrown while reading the store or building the request are caught below
            // and go through onPingError, so a timer is still scheduled.
            try {
                val appBundleId = settingsStoreManager.getKeepAlivePingAppBundleId()
                val subscriptionState = settingsStoreManager.getKeepAlivePingSubscriptionState()
                val subscriptionServiceId =
                    settingsStoreManager.getKeepAlivePingActiveSubscriptionServiceId()
                Logger.debug(
                    PluginTag.className,
                    "KeepAliveService - callPingAndReschedule appBundleId: $appBundleId",
                )
                Logger.debug(
                    PluginTag.className,
                    "KeepAliveService - callPingAndReschedule subscriptionState: $subscriptionState",
                )
                Logger.debug(
                    PluginTag.className,
                    "KeepAliveService - callPingAndReschedule subscriptionServiceId: $subscriptionServiceId",
                )

                // Checked again because the timer may fire long after scheduling, when the store
                // may be empty.
                if (appBundleId.isNullOrEmpty() || subscriptionState.isNullOrEmpty()) {
                    Logger.error(
                        PluginTag.className,
                        "KeepAliveService - callPingAndReschedule - ping data not ready",
                    )
                    onPingError("no_subscription_data")
                } else {
                    val pingInput = JSONObject().apply {
                        put("version", appVersion)
                        put("os", os)
                        put("os_version", osVersion)
                        Logger.debug(
                            PluginTag.className,
                            "KeepAliveService - callPingAndReschedule appVersion: $appVersion",
                        )
                        Logger.debug(
                            PluginTag.className,
                            "KeepAliveService - callPingAndReschedule os: $os",
                        )
                        Logger.debug(
                            PluginTag.className,
                            "KeepAliveService - callPingAndReschedule osVersion: $osVersion",
                        )
                        put("bundle_id", appBundleId)
                        put("subscription_state", subscriptionState)
                        // service_id is added only when a non-null value is stored; the other keys
                        // are always sent.
                        if (subscriptionServiceId != null) {
                            put("service_id", subscriptionServiceId)
                        }
                    }
                    // Launched as a child of pingJob, which is why cancelling pingJob makes
                    // isActive false inside the callback.
                    launch(Dispatchers.IO) {
                        service.sendRequest(
                            context.getString(R.string.keep_alive_ping_url),
                            "connect/ping",
                            "ping",
                            pingInput,
                        ) { response ->
                            // A logout during the request cancelled this job: drop the answer.
                            if (!isActive) return@sendRequest
                            Logger.debug(
                                PluginTag.className + " cloudRequest",
                                "KeepAliveService ping response code: " + response?.httpResponseCode + ", plainTextResponse: " + response?.plainTextResponse,
                            )
                            // Only a 200 response whose body contains the text result counts as
                            // success. A null response, any other code or any other body is
                            // reported as an error, using that code or body as the error value.
                            if (response == null) {
                                onPingError("missing_result")
                            } else if (response.httpResponseCode != 200) {
                                onPingError(response.httpResponseCode.toString())
                            } else if (!response.plainTextResponse.isNullOrEmpty() && response.plainTextResponse.contains(
                                    "result",
                                )
                            ) {
                                onPingSuccess()
                            } else {
                                onPingError(response.plainTextResponse ?: "missing_result")
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.error(
                    PluginTag.className,
                    "KeepAliveService - callPingAndReschedule -error: $e",
                )
                // Takes the same rescheduling path as a failed request, with the exception text as
                // the error code.
                onPingError(e.toString())
            }
        }
    }

    /**
     * The timestamp is saved before scheduling because getPingIntervalMillis reads it; a timestamp
     * saved just now yields almost a full day until the next ping.
     */
    private fun onPingSuccess() {
        Logger.debug(PluginTag.className, "KeepAliveService - onPingSuccess")
        // save the ping timestamp
        saveLastPingCallTimestamp()

        // schedule ping timer based on the last ping
        schedulePingCall()

        trackingHelper.trackPingRequestCalled()
    }

    /**
     * Timing is handled the same as on success, so after a failure the next ping also waits about
     * a day; both the error and the call are tracked.
     */
    private fun onPingError(errorCode: String) {
        Logger.debug(PluginTag.className, "KeepAliveService - onPingError")

        // save the ping timestamp
        saveLastPingCallTimestamp()

        // schedule ping call with timer based on the last ping
        schedulePingCall()

        trackingHelper.trackPingRequestError(errorCode)
        trackingHelper.trackPingRequestCalled()
    }

    /**
     * It gets the last ping timestamp and based on it schedules a new count down ping timer.
     * The scheduledIntervalInMillis is calculated to be not more than ONE_DAY_IN_MILLIS.
     */
    private fun schedulePingCall() {
        Logger.debug(PluginTag.className, "KeepAliveService - schedulePingCall")
        // stop previous
        stopScheduledPingCall()

        // getPingIntervalMillis always returns a positive value, so the countdown always has a
        // positive length.
        val scheduleIntervalInMillis: Long = getPingIntervalMillis()
        Logger.debug(
            PluginTag.className,
            "KeepAliveService - schedulePingCall actual scheduleIntervalInMillis: $scheduleIntervalInMillis",
        )
        Logger.debug(
            PluginTag.className,
            "KeepAliveService - schedulePingCall max: " + (ONE_DAY_IN_MILLIS / ONE_HOUR_IN_MILLIS).toString() + " h - Interval In Millis: $ONE_DAY_IN_MILLIS",
        )
        // CountDownTimer delivers its callbacks through a Handler on the creating thread's Looper,
        // so it is built on the main dispatcher; onFinish therefore runs on the main thread and
        // callPingAndReschedule moves the work to IO.
        pingTimerJob = serviceCoroutineScope.launch(Dispatchers.Main) {
            // Cancels any timer still held in the field before replacing it, so the replaced timer
            // does not also fire.
            pingTimer?.cancel()
            // Ticks every minute only for logging; the work happens in onFinish.
            pingTimer = object : CountDownTimer(
                scheduleIntervalInMillis,
                ONE_MIN_IN_MILLIS,
            ) {
                override fun onTick(millisUntilFinished: Long) {
                    Logger.debug(
                        PluginTag.className,
                        "KeepAliveService - CountDownTimer - onTick - minutes watcher",
                    )
                }

                override fun onFinish() {
                    Logger.debug(
                        PluginTag.className,
                        "KeepAliveService - CountDownTimer - onFinish - callPingAndReschedule",
                    )
                    callPingAndReschedule()
                }
            }.start()
        }
    }

    /**
     * We use the last time stamp from sharedPrefHelper to calculate the scheduled interval
     * within one day.
     */
    private fun getPingIntervalMillis(): Long {
        // Worked cases: no timestamp gives an elapsed time of 0 and a full day. A last ping 20
        // hours ago gives 4 hours. Exactly 24 hours ago gives 0, and more than 24 hours gives a
        // negative remainder; both of these map to a full day, not to an immediate ping.
        val lastTs: Long = getLastPingCallTimestamp()
        // elapsed time
        val interval = if (lastTs > 0L) System.currentTimeMillis()
            .minus(lastTs) else 0L

        val remainingIntervalToPingInMillis =
            ONE_DAY_IN_MILLIS.minus(interval)

        if (remainingIntervalToPingInMillis < 0L) {
            // full ping interval e.g full day
            return ONE_DAY_IN_MILLIS
        }
        // remaining time until the full ping interval (e.g. full day) is reached
        val scheduledIntervalInMillis =
            remainingIntervalToPingInMillis

        if (scheduledIntervalInMillis > 0L) {
            return scheduledIntervalInMillis
        }
        // scheduledIntervalInMillis == 0L
        return ONE_DAY_IN_MILLIS
    }

    /**
     * The fields are cleared in finally even if cancel throws, so callers see a null pingTimer and
     * schedule a fresh countdown.
     */
    private fun stopScheduledPingCall() {
        Logger.debug(PluginTag.className, "KeepAliveService - stopScheduledPingCall")
        try {
            pingTimerJob?.cancel()
            pingTimer?.cancel()
        } catch (e: Exception) {
            Logger.error(PluginTag.className, "KeepAliveService - stopScheduledPingCall error: $e")
        } finally {
            pingTimer = null
            pingTimerJob = null
        }
    }

    private fun resetScheduledPingCall() {
        Logger.debug(PluginTag.className, "KeepAliveService - resetScheduledPingCall")
        // remove keepAlive ping data from SettingsStore
        settingsStoreManager.clearKeepAlivePingAppBundleId()
        settingsStoreManager.clearKeepAlivePingSubscriptionState()
        settingsStoreManager.clearKeepAlivePingActiveSubscriptionServiceId()

        // resets ping timer & timestamp
        stopScheduledPingCall()
        resetLastPingCallTimestamp()

        // Cancelling pingJob makes an in-flight request's callback return early, so it cannot save
        // a timestamp or reschedule after logout.
        try {
            pingJob?.cancel()
        } catch (e: Exception) {
            Logger.error(PluginTag.className, "KeepAliveService - resetScheduledPingCall error: $e")
        } finally {
            pingJob = null
        }
    }

    /**
     * Callers treat 0 as "no previous ping".
     */
    private fun getLastPingCallTimestamp(): Long {
        val lastTs: Long = sharedPrefHelper.getKeepAlivePingTimestamp()
        Logger.debug(
            PluginTag.className,
            "KeepAliveService - getLastPingCallTimestamp: $lastTs",
        )
        return lastTs
    }

    private fun saveLastPingCallTimestamp() {
        Logger.debug(
            PluginTag.className,
            "KeepAliveService - saveLastPingCallTimestamp",
        )
        // Stores wall-clock time, matching the System.currentTimeMillis reads used for the
        // elapsed-time checks.
        sharedPrefHelper.setKeepAlivePingTimestamp(System.currentTimeMillis())
    }


    private fun resetLastPingCallTimestamp() {
        Logger.debug(
            PluginTag.className,
            "KeepAliveService - resetLastPingCallTimestamp",
        )
        sharedPrefHelper.clearKeepAlivePingTimestamp()
    }


    companion object {
        /**
         * Durations are in milliseconds; ONE_DAY_IN_MILLIS is 86,400,000, the regular ping
         * interval, and SIX_HOURS_IN_MILLIS is the event threshold.
         */
        const val ONE_MIN_IN_MILLIS: Long = 60L * 1000L
        const val ONE_HOUR_IN_MILLIS: Long = 60L * ONE_MIN_IN_MILLIS
        const val SIX_HOURS_IN_MILLIS: Long = 6L * ONE_HOUR_IN_MILLIS
        const val ONE_DAY_IN_MILLIS: Long = 24L * ONE_HOUR_IN_MILLIS
    }
}
