/*
 * Decides whether this device should send a merge request, using remote settings and the Wi-Fi
 * state. check() either starts a settings fetch at once when Wi-Fi is already known to be on, or
 * subscribes to the Wi-Fi monitor, whose collector updates wifiOn and starts the fetch.
 * fetchDefaultSettings() refreshes the cached Settings once a day has passed since the last
 * successful fetch. If those settings allow it and no retry is pending, it posts the merge
 * request. Success is stored as "sent"; failure sets the retry flag and schedules a one-off retry
 * task. All state lives in one singleton whose context and SharedPreferences come from init(), so
 * init() must run before anything else, and logout cancels the tasks and wipes the preferences.
 */
package com.bd.android.connect.devicemerge

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import com.bd.android.connect.login.ConnectAccountUtils
import com.bd.android.connect.login.ConnectLoginManager
import com.bd.android.connect.subscriptions.SubscriptionManager
import com.bd.android.shared.BDUtils
import com.bd.android.shared.velroro.BdCloudComm
import com.bd.android.shared.velroro.BdCloudCommResponse
import com.bd.android.shared.eventbus.Events
import com.bd.android.shared.extensions.toStringList
import com.bd.android.shared.scheduler.BDTaskScheduler
import app.device.event.DeviceMergeEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import time.Clock
import app.connect.WifiConnectionMonitor
import java.util.concurrent.TimeUnit

class DeviceMerger private constructor() {
    /**
     * Set by init(). onLogout and scheduleRetry dereference it with !!, so both throw if they run
     * before init().
     */
    private var context: Context? = null
    private var appId: String? = null
    /**
     * Starts false, so the first check() subscribes to the Wi-Fi monitor instead of fetching. Only
     * the collector and setWifiOn change it, and shouldMerge refuses to merge while it is false.
     */
    private var wifiOn = false
    /**
     * Null until init(). Every reader then falls back to false, empty or 0, and every writer
     * silently does nothing, so nothing persists.
     */
    private var preferences: SharedPreferences? = null
    private var checkedOnce = false
    /**
     * Keeps the current Wi-Fi collection so the next check() can cancel it before it starts
     * another collector.
     */
    private var wifiStateJob: Job? = null

    private fun saveLastBssid(bssid: String) {
        preferences?.edit()
            ?.putString(PREF_LAST_BSSID, bssid)
            ?.apply()
    }

    private fun saveSettings(settings: String) {
        preferences?.edit()
            ?.putString(PREF_DUPLICATION_DEVICE_SETTINGS, settings)
            ?.apply()
    }

    private fun saveGetDefaultsTime() {
        preferences?.edit()
            ?.putLong(PREF_DUPLICATE_GET_DEFAULTS_LAST_REQUEST, Clock.now())
            ?.apply()
    }

    init {
        unregisterFromEventBus()
    }

    /**
     * Registers this instance with the default EventBus, which lets onLogout receive Logout
     * events. It runs from init, so it runs once per singleton instance.
     */
    fun unregisterFromEventBus() {
        EventBus.getDefault()
            .register(this)
    }

    fun scheduleRetry(periodic: Boolean, timeInSeconds: Long) {
        // Without an app id no task is scheduled at all, so retries and periodic checks need
        // init() first.
        val id: String = appId ?: return

        // The scheduled task gets app_id and whether it is the periodic check. Both share one tag,
        // which onLogout uses to cancel the one-off and periodic variants.
        val args = JSONObject()
        args.put("app_id", id)
        args.put("periodic_check", periodic)
        if (periodic) {
            BDTaskScheduler
                .getInstance(context!!)
                .schedulePeriodicTaskRelease(
                    42,
                    "com.lantavia.connect.duplication.request.retry",
                    args.toString(),
                    timeInSeconds,
                    TimeUnit.MINUTES.toSeconds(1),
                    true,
                    false
                )
        } else {
            BDTaskScheduler
                .getInstance(context!!)
                .scheduleOneOffTask(
                    42,
                    "com.lantavia.connect.duplication.request.retry",
                    args.toString(),
                    timeInSeconds,
                    true,
                    false
                )
        }
    }

    /**
     * Blocks on a plain HTTP POST, so callers must be off the main thread; fetchDefaultSettings is
     * reached through launchGetSettings on the IO dispatcher.
     */
    fun sendMergeRequest(url: String): Boolean {
        val headers: Map<String, String> = mapOf("User-Agent" to this.userAgent)

        val response: BdCloudCommResponse = BdCloudComm().requestPostToPlainHttp(url, headers)
        BDUtils.logDebugDebug(
            LOG_TAG,
            "Response\ncode:" + response.httpResponseCode + "\nbody:" + response.plainTextResponse
        )
        // Success needs HTTP 200 and the checked text somewhere in the body. A 500, or a 200 whose
        // body lacks that text, counts as failure and leads to a retry.
        val isSuccessful =
            (response.httpResponseCode == 200) &&
                    (
                            response.plainTextResponse.contains("malware")
                            )

        postResultEvent(isSuccessful, response.httpResponseCode)

        return isSuccessful
    }

    /**
     * Broadcasts the outcome as "ok" or "not_box" together with the raw HTTP code, so subscribers
     * can tell a network error from a refused merge.
     */
    fun postResultEvent(result: Boolean, httpCode: Int) {
        val res =
            if (result) "ok" else "not_box"
        EventBus.getDefault()
            .post(DeviceMergeEvent(res, httpCode))
    }


    /**
     * Once this flag is stored, check() and the Wi-Fi collector stop starting fetches unless
     * forced. fetchDefaultSettings itself does not read it.
     */
    fun markRequestSent() {
        preferences?.edit()
            ?.putBoolean(PREF_IS_DUPLICATION_REQUEST_SENT, true)
            ?.apply()
    }

    fun setContext(context: Context) {
        this.context = context
    }

    fun setWifiOn(wifiOn: Boolean) {
        this.wifiOn = wifiOn
    }

    /**
     * commit() writes synchronously, so isRetryOn reads the new value as soon as this returns.
     */
    @SuppressLint("ApplySharedPref")
    fun clearRetryFlag() {
        preferences?.edit()
            ?.putBoolean(PREF_IS_RETRY_ON, false)
            ?.commit()
    }

    @SuppressLint("ApplySharedPref")
    fun setRetryFlag() {
        preferences?.edit()
            ?.putBoolean(PREF_IS_RETRY_ON, true)
            ?.commit()
    }

    /**
     * Three conditions must all hold: the settings are enabled, Wi-Fi is on, and the current
     * subscription bundle id appears in the settings' bundle list. Turning either flag off, or not
     * listing the bundle, prevents the merge.
     */
    fun shouldMerge(settings: Settings): Boolean {
        return if (settings.isEnabled && wifiOn) {
            settings.bundles.contains(subscriptionToken)
        } else {
            false
        }
    }

    /**
     * Converts hours to seconds for the scheduler; for example, 24 hours becomes 86,400 seconds.
     */
    fun schedulePeriodicCheck(periodicCheckHours: Long) {
        scheduleRetry(
            true,
            TimeUnit.HOURS.toSeconds(
                periodicCheckHours
            )
        )
    }

    /**
     * Reacts to every Wi-Fi state the monitor emits. It keeps a reference to the singleton and the
     * forced flag of the check() that created it.
     */
    private class WifiStateCollector(
        private val merger: DeviceMerger, private val forced: Boolean
    ) : FlowCollector<WifiConnectionMonitor.WifiConnection> {
        override suspend fun emit(value: WifiConnectionMonitor.WifiConnection) {
            onWifiState(value)
        }

        private fun onWifiState(wifi: WifiConnectionMonitor.WifiConnection) {
            merger.checkedOnce = true
            if (wifi.wifiOn) {
                merger.setWifiOn(true)
                BDUtils.logDebugDebug(LOG_TAG, "Wifi On")
                // a newly connected network always triggers a settings fetch
                if (wifi.isConnected && wifi.bssid != merger.lastBssid) {
                    merger.saveLastBssid(wifi.bssid)
                    merger.launchGetSettings()
                } else if (!merger.isRequestSent || forced) {
                    merger.launchGetSettings()
                }
            } else {
                merger.setWifiOn(false)
                BDUtils.logDebugDebug(LOG_TAG, "Wifi Off")
            }
        }
    }

    /**
     * Unless forced, check() returns early once a request was sent or while a retry is pending,
     * because the retry task is expected to re-drive the flow.
     */
    fun check(forced: Boolean) {
        if (this.isRequestSent && !forced) {
            BDUtils.logDebugDebug(LOG_TAG, "Deduplication request already sent")
            return
        }
        if (this.isRetryOn && !forced) {
            BDUtils.logDebugDebug(LOG_TAG, "Retry is already on. We skip check and wait for retry")
            return
        }

        // Wi-Fi already known to be on: the fetch starts directly and no Wi-Fi state is collected.
        if (wifiOn) { //wifi already on
            if (!isRequestSent || forced) {
                launchGetSettings()
            }
        } else {
            // This scope is tied to no lifecycle. The collector keeps reacting to every emitted
            // state, and each call that reaches here replaces the previous one.
            val scope: CoroutineScope = CoroutineScope(Dispatchers.Default)
            // Cancelling first ensures only one collector runs, so repeated calls do not stack
            // listeners.
            wifiStateJob?.cancel()
            wifiStateJob = scope.launch {
                // Context is read inside the coroutine, so a context removed in the meantime is
                // caught here instead of crashing the collector.
                val ctx = getContext()
                if (ctx == null) {
                    BDUtils.logDebugError(LOG_TAG, "Context is null. Cannot check device duplication.")
                    return@launch
                }

                WifiConnectionMonitor.getOrCreate(ctx)
                    .connectionState
                    .collect(
                        WifiStateCollector(
                            this@DeviceMerger,
                            forced
                        )
                    )
            }
        }
    }


    /**
     * Returns the raw JSON written by Settings.saveToCache, or an empty string when nothing is
     * cached or init() has not run.
     */
    fun getSettingsCache(): String {
        return preferences?.getString(
            PREF_DUPLICATION_DEVICE_SETTINGS,
            ""
        ) ?: ""
    }


    /**
     * Remote merge configuration: url is the merge endpoint, bundles are the subscription bundle
     * ids allowed to merge, retryInMinutes sets the one-off retry delay and periodicCheckHours
     * sets the periodic recheck interval.
     */
    class Settings(
        val url: String,
        val isEnabled: Boolean,
        val bundles: List<String>,
        val retryInMinutes: Long,
        val periodicCheckHours: Long
    ) {
        /**
         * The keys written here must match those that fromJson reads; a renamed key makes the
         * cached copy unreadable.
         */
        fun saveToCache() {
            val json = JSONObject()
            json.put("url", this.url)
            json.put("enabled", this.isEnabled)
            val bundles_arr = JSONArray()
            for (b in this.bundles) {
                bundles_arr.put(b)
            }
            json.put("subscription_bundles", bundles_arr)
            json.put("retry", this.retryInMinutes)
            json.put("periodic_check", this.periodicCheckHours)

            getInstance().saveSettings(json.toString())
        }

        override fun toString(): String {
            return "Settings(" + "url=" + this.url + ", " + "enabled=" + this.isEnabled + ", " +
                    "bundles=" + this.bundles + ", " + "retryInMinutes=" +
                    this.retryInMinutes + ", " + "periodicCheckHours=" +
                    this.periodicCheckHours + ")"
        }

        /**
         * Compares all five fields, in the same order that hashCode combines them, so equal
         * settings always hash equally.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Settings) return false

            val b: Settings = other
            if (this.url != b.url) return false
            if (this.isEnabled != b.isEnabled) return false
            if (this.bundles != b.bundles) return false
            if (this.retryInMinutes != b.retryInMinutes) return false
            return this.periodicCheckHours == b.periodicCheckHours
        }

        override fun hashCode(): Int {
            var result: Int = this.url.hashCode()
            result = 31 * result + this.isEnabled.hashCode()
            result = 31 * result + this.bundles.hashCode()
            result = 31 * result + this.retryInMinutes.hashCode()
            result = 31 * result + this.periodicCheckHours.hashCode()
            return result
        }

        companion object {
            /**
             * One day, which equals 86,400,000 ms.
             */
            private val cacheTtlMillis: Long = TimeUnit.DAYS.toMillis(1)

            /**
             * A cache that cannot be parsed, or that lacks any key, throws JSONException, which is
             * logged and turned into null. The caller then relies on a fresh fetch.
             */
            fun loadFromCache(): Settings? {
                try {
                    val r = JSONObject(getInstance().getSettingsCache())
                    return fromJson(r)
                } catch (e: JSONException) {
                    BDUtils.logDebugError(LOG_TAG, "Error parsing cached settings JSON: " + e.message + ". Aborting...")
                }
                return null
            }

            /**
             * Each get call throws JSONException if its key is missing or has the wrong type, so a
             * partial object never becomes a Settings.
             */
            fun fromJson(json: JSONObject): Settings {
                val url = json.getString("url")
                val enabled = json.getBoolean("enabled")
                val bs = json.getJSONArray("subscription_bundles")
                val bundles = bs.toStringList()
                val retryInMinutes = json.getLong("retry")
                val periodicCheckHours = json.getLong("periodic_check")
                return Settings(
                    url,
                    enabled,
                    bundles,
                    retryInMinutes,
                    periodicCheckHours
                )
            }

            /**
             * The last request time defaults to 0 when nothing has been stored yet, so the first
             * call sees an elapsed time far beyond one day and reports the cache as expired.
             */
            fun isCacheExpired(): Boolean {
                return (Clock.now() - getInstance().lastRequestTime) > cacheTtlMillis
            }

            /**
             * Stores the current time as the last request time, which restarts the one-day window
             * used by isCacheExpired.
             */
            fun clearCache() {
                getInstance().saveGetDefaultsTime()
            }
        }
    }

    /**
     * Each call creates a new IO scope tied to no lifecycle, so the blocking network calls in
     * fetchDefaultSettings run off the caller's thread.
     */
    private fun launchGetSettings() {
        val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            fetchDefaultSettings()
        }
    }

    /**
     * Logout resets the flow. Both task variants are cancelled, and clearing the preferences drops
     * the sent flag, retry flag, BSSID, cached settings and last request time, so a later check()
     * starts over.
     */
    @Subscribe
    fun onLogout(event: Events.Logout?) {
        BDUtils.logDebugDebug("EVENTBUS", "DeviceMerger received Logout event")
        BDTaskScheduler
            .getInstance(context!!)
            .cancelOneOffTask(
                "com.lantavia.connect.duplication.request.retry"
            )
        BDTaskScheduler
            .getInstance(context!!)
            .cancelPeriodicTask(
                "com.lantavia.connect.duplication.request.retry"
            )
        clearPreferences()
    }

    private fun clearPreferences() {
        preferences?.edit()
            ?.clear()
            ?.apply()
    }

    fun getContext(): Context? {
        return context
    }

    val userAgent: String
        get() {
            val sb = StringBuilder()
            // Yields "<appId>/<version> (<deviceId>,Android <release>; <model>/<build id>)". The
            // opening parenthesis is added in the return, and the closing one here.
            sb.append(ConnectAccountUtils.getDeviceId()).append(",").append(this.deviceDescription)
            sb.append(")")
            return ConnectLoginManager.requireInstance().appId + "/" + this.appVersion +
                    " (" + sb.toString()
        }

    val appVersion: String?
        get() {
            // The package is looked up through the stored context. With no context the chain
            // yields null, which is then treated like a missing package.
            var version: String? = null
            try {
                version = context
                    ?.packageManager
                    ?.getPackageInfo(
                        context?.packageName
                            ?: "", 0
                    )
                    ?.versionName
                // a missing version name is handled like a missing package
                if (version == null)
                    throw PackageManager.NameNotFoundException()
            } catch (e: PackageManager.NameNotFoundException) {
                BDUtils.logDebugError(LOG_TAG, e.toString())
                // The fallback ensures the user agent always carries some version text.
                version = "1.0_default_version"
            }
            return version
        }


    val deviceDescription: String
        get() {
            return "Android " +
                    Build.VERSION.RELEASE + "; " + Build.MODEL + "/" + Build.ID
        }

    /**
     * Runs blocking network calls. A failed or unreadable response keeps the cached settings, and
     * because the last request time is only updated on success, the next call tries the fetch
     * again.
     */
    fun fetchDefaultSettings() {
        var settings: Settings? = Settings.loadFromCache()

        // The refresh needs both an expired cache and an initialized BdCloudComm; otherwise the
        // cached settings, possibly null, are used as they are.
        if (Settings.isCacheExpired() && BdCloudComm.isInitialized()) { //expired cache
            //fetch default settings

            val args = JSONObject()
            args.put("app_id", DEVICE_DEDUPLICATION_APP_ID)
            val response: BdCloudCommResponse = BdCloudComm()
                .request("connect/default_app_settings", "getDefaults", args, null)

            if (response.httpResponseCode != 200) {
                BDUtils.logDebugError(
                    LOG_TAG, "Default Settings request Error: " +
                            response.plainTextResponse + ". Using cache..."
                )
            } else {
                val resp = response.resultResponse
                if (resp == null) {
                    BDUtils.logDebugError(
                        LOG_TAG, "Error decoding json response: " +
                                response.plainTextResponse + ". Using cache..."
                    )
                } else {
                    try {
                        settings = Settings.fromJson(resp)
                        // Saving the settings and then restarting the one-day window only happens
                        // after fromJson succeeds, so a malformed response leaves the cache and
                        // its timestamp untouched.
                        settings.saveToCache()
                        Settings.clearCache()
                        // Every successful fetch replaces the periodic task with the newly
                        // received interval.
                        schedulePeriodicCheck(settings.periodicCheckHours) //reschedule timer
                    } catch (e: JSONException) {
                        BDUtils.logDebugError(
                            LOG_TAG,
                            "Default Settings exception: " + e.message + " with cause: " + e.cause + " and response: " + response.plainTextResponse
                        )
                    }
                }
            }
        }

        if (settings == null) {
            BDUtils.logDebugError(LOG_TAG, "No settings from cloud or from cache. Aborting...")
            return
        }
        // A pending retry blocks a new request, so the scheduled retry is the only path to resend
        // while the flag stays set.
        if (this.shouldMerge(settings) && !this.isRetryOn) {
            if (this.sendMergeRequest(settings.url)) {
                markRequestSent()
            } else {
                // The flag is set before the retry is scheduled. With retryInMinutes 15 the
                // one-off task runs after 900 seconds.
                setRetryFlag()
                BDUtils.logDebugDebug(
                    LOG_TAG,
                    "Merge request error. Retry in " + settings.retryInMinutes + " minutes"
                )
                scheduleRetry(
                    false,
                    TimeUnit.MINUTES.toSeconds(
                        settings.retryInMinutes
                    )
                )
            }
        }
    }

    /**
     * Null until SubscriptionManager is initialized; shouldMerge then looks up null in the bundle
     * list.
     */
    val subscriptionToken: String?
        get() {
            return if (SubscriptionManager.isInitialized()) {
                SubscriptionManager.getInstance()
                    .getBundleId(appId)
            } else {
                null
            }
        }


    val isRequestSent: Boolean
        get() {
            return preferences?.getBoolean(
                PREF_IS_DUPLICATION_REQUEST_SENT,
                false
            ) ?: false
        }

    val isRetryOn: Boolean
        get() {
            return preferences?.getBoolean(
                PREF_IS_RETRY_ON,
                false
            ) ?: false
        }

    private val lastBssid: String
        get() {
            return preferences?.getString(
                PREF_LAST_BSSID,
                ""
            ) ?: ""
        }

    /**
     * Reads 0 when no fetch has succeeded yet or after logout, which makes isCacheExpired true.
     */
    private val lastRequestTime: Long
        get() {
            return preferences?.getLong(
                PREF_DUPLICATE_GET_DEFAULTS_LAST_REQUEST,
                0
            ) ?: 0
        }

    companion object {
        private const val LOG_TAG = "DeviceMerger"

        private const val DEVICE_DEDUPLICATION_APP_ID =
            "com.lantavia.devicededuplication"

        private const val PREF_LAST_BSSID =
            "PREF_LAST_BSSID"
        private const val PREF_DUPLICATION_DEVICE_SETTINGS =
            "PREF_DUPLICATION_DEVICE_SETTINGS"
        private const val PREF_DUPLICATE_GET_DEFAULTS_LAST_REQUEST =
            "PREF_DUPLICATE_GET_DEFAULTS_LAST_REQUEST"
        private const val PREF_IS_DUPLICATION_REQUEST_SENT =
            "PREF_IS_DUPLICATION_REQUEST_SENT"
        private const val PREF_IS_RETRY_ON =
            "PREF_IS_RETRY_ON"

        private const val PREF_FILE_NAME = "bd.device.merger"

        @SuppressLint("StaticFieldLeak")
        private var instance: DeviceMerger? = null

        @JvmStatic
        fun getInstance(): DeviceMerger {
            if (instance == null) {
                instance = DeviceMerger()
            }
            return instance as DeviceMerger
        }

        /**
         * Fills in context, appId and preferences on the singleton. Everything else reads these
         * fields, so init must come before check(), scheduling or logout.
         */
        fun init(context: Context, appId: String) {
            val merger = getInstance()
            merger.setContext(context)
            merger.appId = appId
            merger.preferences = context.getSharedPreferences(
                PREF_FILE_NAME,
                Context.MODE_PRIVATE
            )
        }

        /**
         * Only reports that the singleton exists; it may still lack the context and preferences
         * that init() sets.
         */
        fun isInitialized(): Boolean {
            return instance != null
        }
    }
}
