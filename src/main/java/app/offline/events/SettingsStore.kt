/*
 * Keeps the arguments of earlier channel calls and a set of app settings in an
 * EncryptedPreferences store, so the app can rebuild those calls and settings later. The save
 * methods read MethodCall arguments or Intent extras, fill in defaults, and write each value under
 * a private key. The matching build and create methods read the same keys back and return a fresh
 * MethodCall or Intent. A build method therefore shows only what its save method last wrote, so a
 * save must come before a build for real values to appear. The remaining getters, setters and
 * clear methods each cover one key.
 */
package app.offline.events

import android.content.Intent

import com.lantavia.evrovio.model.method.commands.EvrovioCommonMethods
import com.lantavia.evrovio.model.method.commands.KarmaMethods

import io.flutter.plugin.common.MethodCall

import app.evrovio.EncryptedPreferences

import org.json.JSONObject

/**
 * Each KEY_ constant names where a value is stored in prefs, and the PARAM_ constant with the same
 * string names the argument that carries it in a rebuilt call; keep each pair equal so a rebuilt
 * call matches the shape of the one that was saved.
 */
private const val KEY_KARMA_CONFIG = "karmaConfig"
private const val KEY_IS_STAGING = "isStaging"
private const val PARAM_KARMA_CONFIG = "karmaConfig"
private const val PARAM_IS_STAGING = "isStaging"

private const val KEY_PARTNER_ID = "partnerId"
private const val KEY_APP_ID = "appId"
private const val KEY_FIREBASE_ID = "firebaseId"
private const val KEY_CLIENT_ID = "clientId"
private const val KEY_PRODUCT_ID_WHITELIST = "productIdWhitelist"
private const val KEY_APP_LOCK_MAX_PHOTOS = "appLockMaxPhotos"
private const val KEY_ANTI_THEFT_MAX_PHOTOS = "antiTheftMaxPhotos"
private const val KEY_TYPE_LOGIN = "typeLogin"
private const val KEY_REVOKED_VPN_NOTIFICATION = "revokedVpnNotification"
private const val KEY_VPN_ENGAGEMENT_NOTIFICATIONS_SUPPORTED = "vpn_engagement_notifications_supported"

private const val PARAM_PARTNER_ID = "partnerId"
private const val PARAM_APP_ID = "appId"
private const val PARAM_FIREBASE_ID = "firebaseId"
private const val PARAM_CLIENT_ID = "clientId"
private const val PARAM_PRODUCT_ID_WHITELIST = "productIdWhitelist"
private const val PARAM_APP_LOCK_MAX_PHOTOS = "appLockMaxPhotos"
private const val PARAM_ANTI_THEFT_MAX_PHOTOS = "antiTheftMaxPhotos"
private const val PARAM_TYPE_LOGIN = "typeLogin"
private const val PARAM_REVOKED_VPN_NOTIFICATION = "revokedVpnNotification"
private const val PARAM_VPN_ENGAGEMENT_NOTIFICATIONS_SUPPORTED = "vpn_engagement_notifications_supported"

/**
 * This key is not scoped to any feature, so any other code writing "state" to the same prefs would
 * overwrite the analytics collection flag.
 */
private const val PARAM_STATE = "state"
private const val KEY_STATE = "state"

private const val KEY_PUSH_RECEIVER_CONFIG = "pushReceiverConfig"
private const val KEY_PERMANENT_SERVICE_NOTIFICATION_SETTINGS = "permanentServiceNotificationSettings"

private const val KEY_NEW_WEB_PROTECTION_NOTIFICATION_TRIGGERED = "new_web_protection_notification_triggered_key"
private const val KEY_USER_NOTIFICATIONS_PERMISSION_PREFERENCE = "user_notifications_permission_preference_key"
private const val KEY_KEEP_ALIVE_PING_SUBSCRIPTION_STATE = "keep_alive_ping_subscription_state_key"
private const val KEY_KEEP_ALIVE_PING_APP_BUNDLE_ID = "keep_alive_ping_app_bundle_id_key"
private const val KEY_LAST_SUBSCRIPTION_CHANGE_EVENT_STATUS = "last_subscription_change_event_status_key"
private const val KEY_LAST_SUBSCRIPTION_CHANGE_EVENT_APPID = "last_subscription_change_event_appid_key"
private const val KEY_KEEP_ALIVE_PING_ACTIVE_SUBSCRIPTION_SERVICE_ID =
    "keep_alive_ping_active_subscription_service_id_key"
private const val EVROVIO_SERVICE_ACTIVITY_CLASS_NAME = "evrovio_service_activity_class_name"

private const val KEY_WEB_PROTECTION_FEATURE_SETTINGS = "web_protection_feature_settings"
private const val KEY_ANTI_THEFT_FEATURE_SETTINGS = "anti_theft_feature_settings"
private const val KEY_APP_LOCK_FEATURE_SETTINGS = "app_lock_feature_settings"
private const val KEY_APP_ANOMALY_EVENT_OVERLAY_SETTINGS = "app_anomaly_event_overlay_settings"
private const val KEY_SCAM_ALERT_THREAT_URL_ALERT_OVERLAY_SETTINGS = "scam_alert_threat_url_alert_overlay_settings"
private const val KEY_CHAT_PROTECTION_THREAT_URL_ALERT_OVERLAY_SETTINGS =
    "chat_protection_threat_url_alert_overlay_settings"
private const val KEY_ANTIMALWARE_AUTO_SCAN_OVERLAY_SETTINGS = "antimalware_auto_scan_overlay_settings"
private const val KEY_ANTIMALWARE_AUTO_SCAN_TOASTS_SETTINGS = "antimalware_auto_scan_toasts_settings"
private const val KEY_ANTIMALWARE_FIRST_MANUAL_SCAN_COMPLETED_ISSUES_MGMT_KEY =
    "antimalware_first_manual_scan_completed_issues_mgmt_key"
private const val KEY_APP_ANOMALY_THREATS_DETECTED_NOTIFICATIONS_SETTINGS =
    "app_anomaly_threats_detected_notifications_settings"
private const val KEY_SCAM_ALERT_THREAT_URL_NOTIFICATION_SETTINGS = "scam_alert_threat_url_notification_settings"
private const val KEY_CHAT_PROTECTION_THREAT_URL_NOTIFICATION_SETTINGS =
    "chat_protection_threat_url_notification_settings"
private const val KEY_ANTIMALWARE_MANUAL_SCAN_STATES_NOTIFICATION_SETTINGS =
    "antimalware_manual_scan_states_notification_settings"
private const val KEY_ANTIMALWARE_THREATS_DETECTED_NOTIFICATIONS_SETTINGS =
    "antimalware_threats_detected_notifications_settings"
private const val KEY_SCAN_COMPLETED_NOTIFICATION_SETTINGS = "scan_completed_notification_settings"
private const val KEY_ANTIMALWARE_THREATS_NAMES_SETTINGS = "antimalware_threats_names_settings"
private const val KEY_EVROVIO_SCHEDULED_NOTIFICATIONS_KEY = "evrovio_scheduled_notifications_key"

/**
 * Holds no state of its own; every value lives in prefs, so separate instances over the same
 * preferences see each other's writes.
 */
class SettingsStore(
    private val prefs: EncryptedPreferences
) {

    /**
     * Saves the Karma initialization config object
     */
    fun saveKarmaConfig(call: MethodCall) {
        // A missing argument, or one that is not a Map, gives null here, and the next line turns
        // that into an empty JSON object, so "{}" is stored rather than nothing.
        val karmaConfigObject = call.argument<Any>("karmaConfig") as? Map<*, *>
        val karmaConfig = karmaConfigObject?.let { JSONObject(karmaConfigObject) } ?: JSONObject()
        // A missing or non-Boolean isStaging is stored as false.
        val isStaging = call.argument<Any>("isStaging") as? Boolean ?: false

        prefs.putString(KEY_KARMA_CONFIG, karmaConfig.toString())
        prefs.putBoolean(KEY_IS_STAGING, isStaging)
    }

    /**
     * Saves the evroVio core config params
     */
    fun saveEvrovioConfig(call: MethodCall) {
        // Each string that is missing or not a String becomes "", so buildInitializeCall later
        // gets an empty string and never null for these keys.
        val partnerId = call.argument<Any>("partnerId") as? String ?: ""
        val appId = call.argument<Any>("appId") as? String ?: ""
        val firebaseId = call.argument<Any>("firebaseId") as? String ?: ""
        val clientId = call.argument<Any>("clientId") as? String ?: ""
        val productIdWhitelist = call.argument<Any>("productIdWhitelist") as? String ?: ""
        // A photo limit that is not an Int falls back to 5. For example, the standard Flutter
        // codec sends a number too large for 32 bits as a Long, which fails this cast and stores
        // 5.
        val appLockMaxPhotos = call.argument<Any>("appLockMaxPhotos") as? Int ?: 5
        val antiTheftMaxPhotos = call.argument<Any>("antiTheftMaxPhotos") as? Int ?: 5
        val typeLogin = call.argument<Any>("typeLogin") as? String ?: ""
        // This value has no default, so a missing value is passed on to putString as null.
        val revokedVpnNotification = call.argument<Any>("revokedVpnNotification") as? String
        val vpnEngagementNotificationsSupported = call.argument<Any>("vpnEngagementNotificationsSupported") as? Boolean ?: false

        prefs.putString(KEY_PARTNER_ID, partnerId)
        prefs.putString(KEY_APP_ID, appId)
        prefs.putString(KEY_FIREBASE_ID, firebaseId)
        prefs.putString(KEY_CLIENT_ID, clientId)
        prefs.putString(KEY_PRODUCT_ID_WHITELIST, productIdWhitelist)
        prefs.putInt(KEY_APP_LOCK_MAX_PHOTOS, appLockMaxPhotos)
        prefs.putInt(KEY_ANTI_THEFT_MAX_PHOTOS, antiTheftMaxPhotos)
        prefs.putString(KEY_TYPE_LOGIN, typeLogin)
        prefs.putString(KEY_REVOKED_VPN_NOTIFICATION, revokedVpnNotification)
        prefs.putBoolean(KEY_VPN_ENGAGEMENT_NOTIFICATIONS_SUPPORTED, vpnEngagementNotificationsSupported)
    }

    /**
     * Rebuilds the Karma init call from the config JSON and staging flag that saveKarmaConfig
     * stored.
     */
    fun buildInitKarmaCall(): MethodCall {
        val params = JSONObject()
        val karmaConfigJson = prefs.getString(KEY_KARMA_CONFIG)
        // If nothing is stored, the call carries an empty config map. Stored text that is not
        // valid JSON makes the JSONObject constructor throw.
        val karmaConfig = karmaConfigJson?.let { JSONObject(it) } ?: JSONObject()
        // convert JSON to a plain Map
        val karmaConfigMap = LinkedHashMap<String, Any>()
        // Only the top level is copied. A nested object or array stays a JSONObject or JSONArray
        // inside the map. For example, {"a":1,"b":{"c":2}} gives a map holding 1 and a JSONObject.
        for (key in karmaConfig.keys()) {
            karmaConfigMap[key] = karmaConfig.get(key)
        }
        params.put(PARAM_KARMA_CONFIG, karmaConfigMap)
        // The flag is read with the single-argument getBoolean, so the value returned when
        // saveKarmaConfig never ran depends on that method's default.
        params.put(PARAM_IS_STAGING, prefs.getBoolean(KEY_IS_STAGING))
        return MethodCall(KarmaMethods.INIT_KARMA.methodName, params)
    }

    /**
     * Rebuilds the initialize call purely from the values last written by saveEvrovioConfig.
     */
    fun buildInitializeCall(): MethodCall {
        val params = JSONObject()

        // These are the strings saveEvrovioConfig stored, so each is "" when the caller left it
        // out, and null only if the save never ran.
        params.put(PARAM_PARTNER_ID, prefs.getString(KEY_PARTNER_ID))
        params.put(PARAM_APP_ID, prefs.getString(KEY_APP_ID))
        params.put(PARAM_FIREBASE_ID, prefs.getString(KEY_FIREBASE_ID))
        params.put(PARAM_CLIENT_ID, prefs.getString(KEY_CLIENT_ID))
        params.put(PARAM_PRODUCT_ID_WHITELIST, prefs.getString(KEY_PRODUCT_ID_WHITELIST))
        // The int keys come back through the single-argument getInt. The 5 default applies only at
        // save time, so before any save the value is whatever getInt returns for a missing key.
        params.put(PARAM_APP_LOCK_MAX_PHOTOS, prefs.getInt(KEY_APP_LOCK_MAX_PHOTOS))
        params.put(PARAM_ANTI_THEFT_MAX_PHOTOS, prefs.getInt(KEY_ANTI_THEFT_MAX_PHOTOS))
        params.put(PARAM_TYPE_LOGIN, prefs.getString(KEY_TYPE_LOGIN))
        // This can be null when the original call omitted it, and put is called with that null as
        // it stands.
        params.put(PARAM_REVOKED_VPN_NOTIFICATION, prefs.getString(KEY_REVOKED_VPN_NOTIFICATION))
        params.put(
            PARAM_VPN_ENGAGEMENT_NOTIFICATIONS_SUPPORTED, prefs.getBoolean(
                KEY_VPN_ENGAGEMENT_NOTIFICATIONS_SUPPORTED))

        return MethodCall(EvrovioCommonMethods.INITIALIZE.methodName, params)
    }

    /**
     * Missing or non-Boolean state is stored as false, which createKarmaAnalyticsCollectionCall
     * later sends as a disabled state.
     */
    fun saveKarmaAnalyticsCollectionState(call: MethodCall) {
        val state = call.argument<Any>("state") as? Boolean ?: false
        prefs.putBoolean(KEY_STATE, state)
    }

    fun createKarmaAnalyticsCollectionCall(): MethodCall {
        val params = JSONObject()
        params.put(PARAM_STATE, prefs.getBoolean(KEY_STATE))
        return MethodCall(KarmaMethods.SET_KARMA_ANALYTICS_COLLECTION_ENABLED.methodName, params)
    }

    /**
     * Both extras are stored on every call, so a missing extra replaces any earlier value with
     * null.
     */
    fun saveIntentConfig(intent: Intent) {
        val config = intent.getStringExtra(KEY_PUSH_RECEIVER_CONFIG)
        prefs.putString(KEY_PUSH_RECEIVER_CONFIG, config)
        val permanentServiceNotificationSettings = intent.getStringExtra(KEY_PERMANENT_SERVICE_NOTIFICATION_SETTINGS)
        prefs.putString(KEY_PERMANENT_SERVICE_NOTIFICATION_SETTINGS, permanentServiceNotificationSettings)
    }

    /**
     * Returns null when neither stored string has content. Otherwise it returns an Intent carrying
     * both extras.
     */
    fun createServiceIntent(): Intent? {
        val intent = Intent()
        val permanentServiceNotificationSettings = prefs.getString(KEY_PERMANENT_SERVICE_NOTIFICATION_SETTINGS)
        val config = prefs.getString(KEY_PUSH_RECEIVER_CONFIG)
        // `or` is the non-short-circuit Boolean function, so both checks always run. For example,
        // config "x" with no stored notification settings gives true. The Intent is then built and
        // still carries the notification settings extra, set to null.
        return (!config.isNullOrBlank()).or(!permanentServiceNotificationSettings.isNullOrBlank())
            .takeIf { it }?.run {
                intent.putExtra(KEY_PERMANENT_SERVICE_NOTIFICATION_SETTINGS, permanentServiceNotificationSettings)
                intent.putExtra(KEY_PUSH_RECEIVER_CONFIG, config)
                intent
            }
    }

    /**
     * Defaults to false, so this reads as not yet triggered until the setter below runs. No method
     * here ever clears it.
     */
    fun isNewFentaRelNotificationTriggered(): Boolean {
        return prefs.getBoolean(KEY_NEW_WEB_PROTECTION_NOTIFICATION_TRIGGERED, false)
    }

    fun setNewFentaRelNotificationTriggered() {
        prefs.putBoolean(KEY_NEW_WEB_PROTECTION_NOTIFICATION_TRIGGERED, true)
    }

    fun setUserNotificationsPermissionPreference(userPreference: Boolean) =
        prefs.putBoolean(KEY_USER_NOTIFICATIONS_PERMISSION_PREFERENCE, userPreference)

    /**
     * With no stored preference this returns true. Only an explicit false from
     * setUserNotificationsPermissionPreference turns it off.
     */
    fun isUserNotificationsPermissionEnabled(): Boolean =
        prefs.getBoolean(KEY_USER_NOTIFICATIONS_PERMISSION_PREFERENCE, true)

    /**
     * The keep-alive and subscription-change values below are each stored as a single string with
     * its own get, set and clear. A getter returns null once its clear method has run or if its
     * setter never ran.
     */
    fun setKeepAlivePingSubscriptionState(subscriptionState: String) =
        prefs.putString(KEY_KEEP_ALIVE_PING_SUBSCRIPTION_STATE, subscriptionState)

    fun getKeepAlivePingSubscriptionState(): String? =
        prefs.getString(KEY_KEEP_ALIVE_PING_SUBSCRIPTION_STATE)

    fun clearKeepAlivePingSubscriptionState() =
        prefs.remove(KEY_KEEP_ALIVE_PING_SUBSCRIPTION_STATE)

    fun setKeepAlivePingAppBundleId(appBundleId: String) =
        prefs.putString(KEY_KEEP_ALIVE_PING_APP_BUNDLE_ID, appBundleId)

    fun getKeepAlivePingAppBundleId(): String? =
        prefs.getString(KEY_KEEP_ALIVE_PING_APP_BUNDLE_ID)

    fun clearKeepAlivePingAppBundleId() =
        prefs.remove(KEY_KEEP_ALIVE_PING_APP_BUNDLE_ID)

    fun setLastSubscriptionChangeEventStatus(status: String) =
        prefs.putString(KEY_LAST_SUBSCRIPTION_CHANGE_EVENT_STATUS, status)

    fun getLastSubscriptionChangeEventStatus(): String? =
        prefs.getString(KEY_LAST_SUBSCRIPTION_CHANGE_EVENT_STATUS)

    fun clearLastSubscriptionChangeEventStatus() =
        prefs.remove(KEY_LAST_SUBSCRIPTION_CHANGE_EVENT_STATUS)

    fun setLastSubscriptionChangeEventAppId(appId: String) =
        prefs.putString(KEY_LAST_SUBSCRIPTION_CHANGE_EVENT_APPID, appId)

    fun getLastSubscriptionChangeEventAppId(): String? =
        prefs.getString(KEY_LAST_SUBSCRIPTION_CHANGE_EVENT_APPID)

    fun clearLastSubscriptionChangeEventAppId() =
        prefs.remove(KEY_LAST_SUBSCRIPTION_CHANGE_EVENT_APPID)


    /**
     * Unlike the other setters, this one accepts null and passes it straight to putString.
     */
    fun setKeepAlivePingActiveSubscriptionServiceId(subscriptionServiceId: String?) =
        prefs.putString(KEY_KEEP_ALIVE_PING_ACTIVE_SUBSCRIPTION_SERVICE_ID, subscriptionServiceId)

    fun getKeepAlivePingActiveSubscriptionServiceId(): String? =
        prefs.getString(KEY_KEEP_ALIVE_PING_ACTIVE_SUBSCRIPTION_SERVICE_ID)

    fun clearKeepAlivePingActiveSubscriptionServiceId() =
        prefs.remove(KEY_KEEP_ALIVE_PING_ACTIVE_SUBSCRIPTION_SERVICE_ID)

    /**
     * Only the class name is stored, so a setter call and later get calls can happen in separate
     * process runs. Setting null writes a null name, which the getter reports as null.
     */
    var serviceActivityClass: Class<*>?
        set(value) {
            prefs.putString(EVROVIO_SERVICE_ACTIVITY_CLASS_NAME, value?.name)
        }
        get() {
            val className = prefs.getString(EVROVIO_SERVICE_ACTIVITY_CLASS_NAME)
            // A blank name is treated the same as a missing one, and both return null.
            if (!className.isNullOrBlank()) {
                // Class.forName loads and initializes the class by its stored name. A name that
                // can no longer be resolved makes it throw instead of returning null.
                return Class.forName(className)
            }
            return null
        }

    /**
     * Each pair below stores and returns a JSON string without changing it. Nothing here parses or
     * checks it, so the caller owns its format. A getter returns null until its setter has been
     * called.
     */
    fun getFentaRelFeatureSettings() =
        prefs.getString(KEY_WEB_PROTECTION_FEATURE_SETTINGS)

    fun setFentaRelFeatureSettings(fentaRelFeatureSettingsJson: String) =
        prefs.putString(KEY_WEB_PROTECTION_FEATURE_SETTINGS, fentaRelFeatureSettingsJson)

    fun getAntiTheftFeatureSettings() =
        prefs.getString(KEY_ANTI_THEFT_FEATURE_SETTINGS)

    fun setAntiTheftFeatureSettings(antiTheftFeatureSettingsJson: String) =
        prefs.putString(KEY_ANTI_THEFT_FEATURE_SETTINGS, antiTheftFeatureSettingsJson)

    fun getAppLockFeatureSettings() =
        prefs.getString(KEY_APP_LOCK_FEATURE_SETTINGS)

    fun setAppLockFeatureSettings(appLockFeatureSettingsJson: String) =
        prefs.putString(KEY_APP_LOCK_FEATURE_SETTINGS, appLockFeatureSettingsJson)

    fun setAppAnomalyEventOverlaySettings(appAnomalyEventOverlaySettingsJson: String) =
        prefs.putString(KEY_APP_ANOMALY_EVENT_OVERLAY_SETTINGS, appAnomalyEventOverlaySettingsJson)

    fun getAppAnomalyEventOverlaySettings() =
        prefs.getString(KEY_APP_ANOMALY_EVENT_OVERLAY_SETTINGS)

    fun setZenlaVexThreatRaltaNiaOverlaySettings(zenlaVexFeatureSettingsJson: String) =
        prefs.putString(KEY_SCAM_ALERT_THREAT_URL_ALERT_OVERLAY_SETTINGS, zenlaVexFeatureSettingsJson)

    fun getZenlaVexThreatRaltaNiaOverlaySettings() =
        prefs.getString(KEY_SCAM_ALERT_THREAT_URL_ALERT_OVERLAY_SETTINGS)

    fun setBelbeDexThreatRaltaNiaOverlaySettings(belbeDexFeatureSettingsJson: String) =
        prefs.putString(KEY_CHAT_PROTECTION_THREAT_URL_ALERT_OVERLAY_SETTINGS, belbeDexFeatureSettingsJson)

    fun getBelbeDexThreatRaltaNiaOverlaySettings() =
        prefs.getString(KEY_CHAT_PROTECTION_THREAT_URL_ALERT_OVERLAY_SETTINGS)

    fun setAntimalwareAutoScanOverlaySettings(antimalwareAutoScanOverlaySettingsJson: String) =
        prefs.putString(KEY_ANTIMALWARE_AUTO_SCAN_OVERLAY_SETTINGS, antimalwareAutoScanOverlaySettingsJson)

    fun getAntimalwareAutoScanOverlaySettings() =
        prefs.getString(KEY_ANTIMALWARE_AUTO_SCAN_OVERLAY_SETTINGS)

    fun setAntimalwareAutoScanToastsSettings(antimalwareAutoScanToastsSettingsJson: String) =
        prefs.putString(KEY_ANTIMALWARE_AUTO_SCAN_TOASTS_SETTINGS, antimalwareAutoScanToastsSettingsJson)

    fun getAntimalwareAutoScanToastsSettings() =
        prefs.getString(KEY_ANTIMALWARE_AUTO_SCAN_TOASTS_SETTINGS)

    /**
     * This flag only ever becomes true here. It defaults to false and returns to that default only
     * through clearFirstManualScanCompleted.
     */
    fun setFirstManualScanCompleted() =
        prefs.putBoolean(KEY_ANTIMALWARE_FIRST_MANUAL_SCAN_COMPLETED_ISSUES_MGMT_KEY, true)

    fun isFirstManualScanCompleted(): Boolean =
        prefs.getBoolean(KEY_ANTIMALWARE_FIRST_MANUAL_SCAN_COMPLETED_ISSUES_MGMT_KEY, false)

    fun clearFirstManualScanCompleted() =
        prefs.remove(KEY_ANTIMALWARE_FIRST_MANUAL_SCAN_COMPLETED_ISSUES_MGMT_KEY)

    /**
     * These notification settings follow the same rule as the pairs above: raw JSON text under one
     * key each, with no parsing.
     */
    fun setAppAnomalyThreatsDetectedNotificationsSettings(appAnomalyThreatsDetectedNotificationsSettingsJson: String) =
        prefs.putString(
            KEY_APP_ANOMALY_THREATS_DETECTED_NOTIFICATIONS_SETTINGS,
            appAnomalyThreatsDetectedNotificationsSettingsJson
        )

    fun getAppAnomalyThreatsDetectedNotificationsSettings() =
        prefs.getString(KEY_APP_ANOMALY_THREATS_DETECTED_NOTIFICATIONS_SETTINGS)

    fun setZenlaVexThreatUrlNotificationSettings(zenlaVexFeatureSettingsJson: String) =
        prefs.putString(KEY_SCAM_ALERT_THREAT_URL_NOTIFICATION_SETTINGS, zenlaVexFeatureSettingsJson)

    fun getZenlaVexThreatUrlNotificationSettings() =
        prefs.getString(KEY_SCAM_ALERT_THREAT_URL_NOTIFICATION_SETTINGS)

    fun setBelbeDexThreatUrlNotificationSettings(belbeDexFeatureSettingsJson: String) =
        prefs.putString(KEY_CHAT_PROTECTION_THREAT_URL_NOTIFICATION_SETTINGS, belbeDexFeatureSettingsJson)

    fun getBelbeDexThreatUrlNotificationSettings() =
        prefs.getString(KEY_CHAT_PROTECTION_THREAT_URL_NOTIFICATION_SETTINGS)

    fun setAntimalwareManualScanStatesNotificationSettings(antimalwareManualScanStatesNotificationSettingsJson: String) =
        prefs.putString(
            KEY_ANTIMALWARE_MANUAL_SCAN_STATES_NOTIFICATION_SETTINGS,
            antimalwareManualScanStatesNotificationSettingsJson
        )

    fun getAntimalwareManualScanStatesNotificationSettings() =
        prefs.getString(KEY_ANTIMALWARE_MANUAL_SCAN_STATES_NOTIFICATION_SETTINGS)

    fun setAntimalwareThreatsDetectedNotificationsSettings(antimalwareThreatsDetectedNotificationsSettingsJson: String) =
        prefs.putString(
            KEY_ANTIMALWARE_THREATS_DETECTED_NOTIFICATIONS_SETTINGS,
            antimalwareThreatsDetectedNotificationsSettingsJson
        )

    fun getAntimalwareThreatsDetectedNotificationsSettings() =
        prefs.getString(KEY_ANTIMALWARE_THREATS_DETECTED_NOTIFICATIONS_SETTINGS)

    fun setScanCompletedNotificationSettings(scanCompletedNotificationSettingsJson: String) =
        prefs.putString(KEY_SCAN_COMPLETED_NOTIFICATION_SETTINGS, scanCompletedNotificationSettingsJson)

    fun getScanCompletedNotificationSettings() =
        prefs.getString(KEY_SCAN_COMPLETED_NOTIFICATION_SETTINGS)

    fun setAntimalwareThreatsNamesSettings(antimalwareThreatsNamesSettingsJson: String) =
        prefs.putString(KEY_ANTIMALWARE_THREATS_NAMES_SETTINGS, antimalwareThreatsNamesSettingsJson)

    fun getAntimalwareThreatsNamesSettings() =
        prefs.getString(KEY_ANTIMALWARE_THREATS_NAMES_SETTINGS)

    /**
     * Reads the current set, adds one entry to a copy, and writes the whole set back. Adding an
     * entry that is already present leaves the content the same but still performs the write.
     */
    fun addScheduledNotification(missedScheduleNotificationSetting: String) {
        // A missing set becomes empty, so the first call stores a set of one. The stored set is
        // copied into a new mutable set and never changed in place.
        val set: MutableSet<String> = getScheduledNotifications().orEmpty().toMutableSet()
        set.add(missedScheduleNotificationSetting)
        // toSet makes another copy, so the caller's mutable set is not the object handed to prefs.
        prefs.putStringSet(KEY_EVROVIO_SCHEDULED_NOTIFICATIONS_KEY, set.toSet())
    }

    /**
     * Does nothing when no set is stored or it is empty. Otherwise it writes back a copy without
     * the entry, even if the entry was not there.
     */
    fun removeScheduledNotification(missedScheduledNotificationSetting: String) {
        getScheduledNotifications()
            .takeIf {
                // This check covers both null and empty, so no empty set is written on the first
                // removal.
                !it.isNullOrEmpty()
            }
            ?.run {
                // Inside run, this is the stored set itself. It is copied before removing so the
                // returned object is not changed.
                val set = this.toMutableSet()
                set.remove(missedScheduledNotificationSetting)
                prefs.putStringSet(KEY_EVROVIO_SCHEDULED_NOTIFICATIONS_KEY, set.toSet())
            }
    }

    /**
     * Returns null when nothing is stored. The add and remove methods read through this method, so
     * they see the same value.
     */
    fun getScheduledNotifications(): Set<String>? =
        prefs.getStringSet(KEY_EVROVIO_SCHEDULED_NOTIFICATIONS_KEY)

}
