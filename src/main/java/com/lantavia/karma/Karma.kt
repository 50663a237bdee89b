/*
 * Collects analytics events from EventBus subscriptions and direct calls, adds the product
 * version, the account email as fingerprint and subscription details, and hands each event to
 * EventsRepo on its io thread, either to store it for a later flush or to send it at once. The
 * companion's init path does a one-time setup of the events database, the Retrofit service, the
 * repository and the caching and settings managers. It then loads the default configuration,
 * overlays any given XML or KarmaConfig, sets up CommonFields and keep-alive, and creates and
 * registers the single instance. Most reporting is gated by a stored flag unless the caller forces
 * it, and dispose drops stored events before tearing everything down.
 */
package com.lantavia.karma

import android.content.Context
import android.database.sqlite.SQLiteDatabaseLockedException
import com.bd.android.connect.login.ConnectAccountUtils
import com.bd.android.connect.login.ConnectLoginManager
import com.bd.android.connect.subscriptions.SubscriptionManager
import com.bd.android.shared.BDUtils
import com.bd.android.shared.SharedUtils
import com.bd.android.shared.cloudguardian.CircuitBreakerEvent
import com.bd.android.shared.crash.ICrashReporter
import com.lantavia.karma.cache.EventsDB
import com.lantavia.karma.cache.EventsDao
import com.lantavia.karma.http.ApiClient
import com.lantavia.karma.http.ServiceApi
import com.lantavia.karma.http.request.CommonFields
import com.lantavia.karma.http.request.getSubscriptionLevel
import com.lantavia.karma.http.request.getSubscriptionType
import com.lantavia.karma.keepalive.KeepAliveExtraData
import com.lantavia.karma.keepalive.ProductKeepAliveEvent
import com.lantavia.karma.keepalive.ProductKeepAliveHandler
import com.lantavia.karma.managers.EventsCachingManager
import com.lantavia.karma.managers.SettingsManager
import app.device.event.DeviceMergeEvent
import app.events.LoginEvent
import app.events.SwitchContextEvent
import app.util.GroupMembership
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import com.chilisecurity.security.R

private const val TAG = "ECManager"

class Karma {
    /**
     * Read once, when the instance is built; init creates the instance only after EventsRepo.init
     * has run.
     */
    private var repo: EventsRepo = EventsRepo.getInstance()

    /**
     * Copies the input, or starts an empty map, and overwrites any caller-supplied
     * bd_product_version. BD_PRODUCT_VERSION is lateinit, so reaching here before init throws
     * UninitializedPropertyAccessException.
     */
    private fun addBdProductVersion(extra: Map<String, Any?>?): MutableMap<String, Any?> {
        val tempExtra = extra?.toMutableMap() ?: mutableMapOf()
        tempExtra["bd_product_version"] = BD_PRODUCT_VERSION
        return tempExtra
    }

    private fun addExtraFields(extra: Map<String, Any?>?): MutableMap<String, Any?> {
        // Each step copies the map, so the caller's map is never changed. Later steps overwrite
        // keys of the same name. For example, {"a": 1} from a logged-in user with a subscription
        // becomes a, bd_product_version, fingerprint, subscription_type and, if a level exists,
        // subscription_level.
        return addSubscriptionInfo(addFingerprint(addBdProductVersion(extra ?: emptyMap())))
    }

    private fun addFingerprint(extra: Map<String, Any?>?): MutableMap<String, Any?> {
        val tempExtra = extra?.toMutableMap() ?: mutableMapOf()
        // No fingerprint key is added unless the account is logged in and the login manager is
        // initialised.
        if (ConnectAccountUtils.isLoggedIn() && ConnectLoginManager.isInitialized()) {
            tempExtra["fingerprint"] = ConnectLoginManager.requireInstance().getUserEmail()
        }
        return tempExtra
    }

    private fun addSubscriptionInfo(extra: Map<String, Any?>?): MutableMap<String, Any?> {
        var tempExtra = extra?.toMutableMap() ?: mutableMapOf()
        if (ConnectAccountUtils.isLoggedIn() && ConnectLoginManager.isInitialized()) {
            val manager = ConnectLoginManager.requireInstance()
            // If SubscriptionManager is not initialised, no subscription keys are added.
            // subscription_type is derived from both the type and the remaining days for this app
            // id.
            if (SubscriptionManager.isInitialized()) {
                val subscriptionManager = SubscriptionManager.getInstance()
                tempExtra["subscription_type"] = getSubscriptionType(
                    subscriptionManager.getType(manager.appId),
                    subscriptionManager.getRemainingDays(manager.appId))

                if (subscriptionManager.getLevel(manager.appId) != null) {
                    tempExtra["subscription_level"] = getSubscriptionLevel(subscriptionManager, manager.appId)
                }
            }
        }
        return tempExtra
    }

    /**
     * Sends stored events only while reports are enabled. Unlike the track methods, flush has no
     * flag to force sending.
     */
    fun flush() {
        if (isKarmaReportsEnabled()) {
            repo.ioThread { sendEvents() }
        }
    }

    fun isKarmaReportsEnabled(): Boolean {
        return SettingsManager.getKarmaReportsStatus()
    }

    @Subscribe
    fun onCircuitBreakerEvent(event: CircuitBreakerEvent) {
        val eventName: String = "m_cloud_guardian_report"
        val extra: MutableMap<String, Any?> = mutableMapOf()
        extra["service"] = event.service
        extra["report_type"] = "throttling"
        extra["throttling"] = if (event.throttling) "enabled" else "disabled"
        // errors is included only while throttling is enabled, so a "disabled" report carries just
        // service, report_type and throttling.
        if (event.throttling && event.errors != null) {
            extra["errors"] = event.errors!!
        }
        if (isKarmaReportsEnabled()) {
            BDUtils.logDebugDebug("ECManager", "$eventName $extra")
        }
        // Circuit breaker reports are queued for a later flush, not sent immediately like the
        // other handlers' events.
        trackEvent(eventName, extra)
    }

    @Subscribe
    fun onDeviceMergeEvent(event: DeviceMergeEvent) {
        val eventName: String = "m_router_device_deduplicated"
        val extra: MutableMap<String, Any?> = mutableMapOf()
        extra["action"] = "request_from_endpoint"
        extra["status"] = event.status
        extra["http_error"] = event.httpCode
        if (isKarmaReportsEnabled()) {
            BDUtils.logDebugDebug("ECManager", "$eventName $extra")
        }
        // Sent immediately, and still dropped when reports are disabled, because sendEvenIfAurOff
        // keeps its default of false.
        trackEventNow(eventName, extra)
    }

    @Subscribe
    fun onKeepAliveEvent(event: ProductKeepAliveEvent) {
        val eventName = "bd_product_keep_alive"
        val extra: Map<String, Any> = event.extraKarma
        trackEventNow(eventName, extra)
        // Unlike the other handlers, this logs whether or not reports are enabled. The send itself
        // is still gated by the reports flag.
        BDUtils.logDebugDebug("ECManager", "$eventName $extra")
    }

    @Subscribe
    fun onLoginEvent(event: LoginEvent) {
        val eventName: String = "m_account_authenticated"
        val extra: MutableMap<String, String?> = mutableMapOf()
        extra["authentication_type"] = if (event.isAutoLogin) "autologin" else "login"
        extra["authentication_status"] = if (event.isSuccess) "success" else "fail"
        // The fail reason and subreason keys appear only when the event carries them, so a
        // successful login normally has just the two status keys.
        if (event.error != null) {
            extra["authentication_fail_reason"] = event.error
        }
        if (event.extraError != null) {
            extra["authentication_fail_subreason"] = event.extraError
        }
        if (isKarmaReportsEnabled()) {
            BDUtils.logDebugDebug("ECManager", "$eventName $extra")
        }
        trackEventNow(eventName, extra)
    }

    @Subscribe
    fun onSwitchContextEvent(event: SwitchContextEvent) {
        // Reuses the login event name, told apart from logins only by authentication_type
        // "switch_context".
        val eventName: String = "m_account_authenticated"
        val extra: MutableMap<String, String?> = mutableMapOf()
        extra["authentication_type"] = "switch_context"
        extra["authentication_status"] = if (event.isSuccess) "success" else "fail"
        if (event.error != null) {
            extra["authentication_fail_reason"] = event.error
        }
        if (event.oldGroup != null) {
            // Each old and new group property is copied only when non-null, so a missing property
            // leaves its key absent rather than null.
            val group: GroupMembership = event.oldGroup!!
            if (group.groupType != null)
                extra["old_group_type"] = group.groupType
            if (group.role != null)
                extra["old_role"] = group.role
            if (group.groupLabel != null)
                extra["old_group_label"] = group.groupLabel
        }
        if (event.newGroup != null) {
            val group: GroupMembership = event.newGroup!!
            if (group.groupType != null)
                extra["new_group_type"] = group.groupType
            if (group.role != null)
                extra["new_role"] = group.role
            if (group.groupLabel != null)
                extra["new_group_label"] = group.groupLabel
        }
        if (isKarmaReportsEnabled()) {
            BDUtils.logDebugDebug("ECManager", "$eventName $extra")
        }
        trackEventNow(eventName, extra)
    }

    fun setKarmaAnalyticsCollectionEnabled(state: Boolean) {
        // Affects only later calls. Work already handed to the io thread is still saved or sent.
        SettingsManager.setKarmaReportsStatus(state)
    }

    fun subscribeToEvents() {
        // The check keeps repeated calls from registering the same instance twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Stores the event for a later flush. The extra fields are added on the io thread, so login
     * and subscription state are read when the work runs, not when this is called.
     */
    fun trackEvent(eventName: String, extra: Map<String, Any?>?, sendEvenIfAurOff: Boolean = false) {
        if (sendEvenIfAurOff || isKarmaReportsEnabled()) {
            repo.ioThread { saveEvent(eventName, addExtraFields(extra)) }
        }
    }

    fun trackEventNow(eventName: String, extra: Map<String, Any?>?, sendEvenIfAurOff: Boolean = false) {
        if (sendEvenIfAurOff || isKarmaReportsEnabled()) {
            // Same as trackEvent, but the event goes straight to sendEvent instead of the local
            // store.
            repo.ioThread { sendEvent(eventName, addExtraFields(extra)) }
        }
    }

    fun trackSettingsChanged(feature: String,
                             settingName: String,
                             settingNewValue: String,
                             reason: String? = null,
                             settingOldValue: String? = null,
                             source: String? = null,
                             sendEvenIfAurOff: Boolean = false) {
        if (sendEvenIfAurOff || isKarmaReportsEnabled()) {
            // The duplicate lookup and the save both run on the io thread.
            repo.ioThread {
                // null when the same settings change is already stored
                val event = getNewSettingsChangedEvent(feature,
                        settingName,
                        settingNewValue,
                        reason,
                        settingOldValue,
                        source)
                if (event != null) {
                    saveEvent(event)
                } else {
                    BDUtils.logDebugDebug("ECManager", "Event is already added to db")
                }
            }
        }
    }

    companion object {
        /**
         * Stays false until private init completes without throwing, and is reset by dispose. It
         * decides whether the one-time setup runs.
         */
        private var isInitialized = false
        /**
         * Set by initDefault and cleared by the explicit init overloads.
         */
        private var isDefaultInit = false
        private var karmaInstance: Karma? = null

        /**
         * Loaded first on every init, before any given configuration.
         */
        val DEFAULT_KARMA_CONFIG_XML = R.xml.default_config
        const val FIELD_UNDEFINED = "undefined"
        /**
         * Assigned during the one-time setup from the app's version name.
         */
        lateinit var BD_PRODUCT_VERSION: String

        @JvmStatic
        fun dispose() {
            try {
                // The drop is done under the DAO lock. If the database is locked, the error is
                // reported and dispose returns early, leaving the instance registered and
                // isInitialized true.
                synchronized(EventsDao.dbLock) {
                    EventsDB.getInstance().eventsDao().dropEvents()
                }
            } catch (exception: SQLiteDatabaseLockedException) {
                SharedUtils.getCrashReporter()?.report(SQLiteDatabaseLockedException("dispose() - Caught SQLiteDatabaseLockedException when trying to perform dao.dropEvents(event) -> process name = ${EventsDao.processName}}"))
                BDUtils.logDebugError("--test--", "dispose() - Caught SQLiteDatabaseLockedException when trying to perform dao.dropEvents(event) -> process name = ${EventsDao.processName}")
                return
            }
            // Teardown happens only after the stored events are dropped. Afterwards isInitialized
            // is false, so the next init repeats the full one-time setup.
            karmaInstance?.let { EventBus.getDefault().unregister(it) }
            karmaInstance = null
            EventsRepo.dispose()
            ProductKeepAliveHandler.stop()
            isInitialized = false
        }

        @JvmStatic
        fun getFirebaseReporter(): ICrashReporter {
            // Prefers a reporter set through setFirebaseReporter and falls back to the shared
            // crash reporter.
            return Configuration.firebaseReporter ?: SharedUtils.getCrashReporter()
        }

        @JvmStatic
        fun init(context: Context, xmlId: Int) {
            init(context, xmlId, false)
        }

        @JvmStatic
        fun initDefault(context: Context, appId: String) {
            initDefault(context, appId, false)
        }

        @JvmStatic
        fun setFirebaseReporter(newValue: ICrashReporter) {
            Configuration.firebaseReporter = newValue
        }

        @JvmStatic
        fun setProductKeepAliveExtraData(keepAliveExtraData: KeepAliveExtraData) {
            ProductKeepAliveHandler.setExtraData(keepAliveExtraData)
        }

        @JvmStatic
        fun init(context: Context, karmaConfig: KarmaConfig) {
            init(context, karmaConfig, false)
        }

        @JvmStatic
        fun initDefault(context: Context, appId: String, isStaging: Boolean) {
            // Does nothing once initialised, so it cannot replace a configuration loaded earlier.
            // The KarmaConfig gets the app id and an empty second argument.
            if (!isInitialized) {
                isDefaultInit = true
                val config = KarmaConfig(appId, "")
                init(context, config, isStaging)
            }
        }

        @JvmStatic
        fun init(context: Context, xmlId: Int, isStaging: Boolean) {
            // Clearing the flag lets an explicit configuration follow initDefault. For example,
            // initDefault then init(context, xmlId) skips the one-time setup because isInitialized
            // is true, but still reloads the default and then xmlId over it.
            isDefaultInit = false
            init(context, xmlId, null, isStaging)
        }

        @JvmStatic
        fun init(context: Context, karmaConfig: KarmaConfig, isStaging: Boolean) {
            isDefaultInit = false
            // xmlId 0 is never read, because a non-null karmaConfig takes the other branch.
            init(context, 0, karmaConfig, isStaging)
        }

        private fun init(context: Context, xmlId: Int, karmaConfig: KarmaConfig?, isStaging: Boolean = false) {
            if (isInitialized && isDefaultInit) {
                return
            }
            // Order matters: the DAO and the Retrofit service must exist before EventsRepo.init,
            // which needs both.
            if (!isInitialized) {
                BD_PRODUCT_VERSION = BDUtils.getVersionName(context)

                EventsDB.init(context)
                val dao = EventsDB.getInstance().eventsDao()
                val retrofit = ApiClient()
                        .client.create(ServiceApi::class.java)
                EventsRepo.init(dao, retrofit, context)

                EventsCachingManager.init(context)
                SettingsManager.init(context)
            }

            // The default configuration is always loaded first; a given XML or KarmaConfig is loaded over it.
            Configuration.getInstance(context)
                    .load(DEFAULT_KARMA_CONFIG_XML)
            if (karmaConfig == null) {
                // Skips reloading when the caller passes the default resource itself, so it is
                // loaded only once.
                if (xmlId != DEFAULT_KARMA_CONFIG_XML) {
                    Configuration.getInstance(context)
                            .load(xmlId)
                }
            } else {
                Configuration.getInstance(context)
                        .load(karmaConfig)
            }
            // This throws after the one-time setup has already run, but before isInitialized is
            // set, so a later init call repeats that setup.
            if (Configuration.Companion.sensorName == FIELD_UNDEFINED) {
                throw RuntimeException("KARMA SDK not initialized. Please provide a valid sensor_name")
            }

            // IS_STAGING is set before CommonFields.init. A display name still at FIELD_UNDEFINED
            // is passed as null.
            CommonFields.IS_STAGING = isStaging
            CommonFields.init(context, Configuration.Companion.sensorName, if (Configuration.Companion.bdDisplayName == FIELD_UNDEFINED) null else Configuration.Companion.bdDisplayName)

            // A re-init does not restart keep-alive that is already running, and turning
            // productKeepAlive off in a later configuration does not stop it.
            if (Configuration.Companion.productKeepAlive && !ProductKeepAliveHandler.isStarted()) {
                ProductKeepAliveHandler.start(context)
            }

            // The instance is created and registered only on the first successful init. Later
            // calls keep the existing instance.
            if (!isInitialized) {
                val karma = Karma()
                karma.subscribeToEvents()
                karmaInstance = karma
            }

            isInitialized = true
        }
    }
}
