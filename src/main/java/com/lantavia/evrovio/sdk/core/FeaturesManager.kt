/*
 * Works out which feature names the signed-in user may use and pushes changes to registered
 * modules. getFeatures walks every app id that SubscriptionManager knows, strips the partner
 * prefix, and adds the features mapped to that app when its subscription is still valid, resolving
 * VPN and NCC to a lite or full variant from the subscription level. updateFeaturesState compares
 * the set it computes with cachedFeatures and, only when they differ, stores the new set and
 * notifies ModulesManager listeners. clearFeatures empties the cache, tells listeners to dispose
 * and resets EvroVioSettings, so any non-empty set on the next update counts as a change.
 */
package com.lantavia.evrovio.sdk.core

import app.evrovio.logging.EvroVioLogger
import com.bd.android.connect.subscriptions.SubscriptionManager
import com.bd.android.shared.logging.FileLogging
import com.lantavia.evrovio.sdk.cloudcomm.SubscriptionApi
import com.lantavia.evrovio.sdk.cloudcomm.SubscriptionInfo

/**
 * Features manager class.
 */
object FeaturesManager {

    private const val TAG = "FeaturesManager"

    // Apps
    internal const val APP_ID_BMS = "bms"
    internal const val APP_ID_NCC = "nccparental"
    internal const val APP_ID_VPN = "vpn"
    internal const val APP_ID_PASS_MANAGER = "passmanager"
    internal const val APP_ID_SECURE_PASS = "securepass"
    internal const val APP_ID_SENIOR_ASSIST = "seniorassist"

    // Features
    internal const val FEATURE_ANTITHEFT = "antitheft"
    internal const val FEATURE_APP_LOCK = "applock"
    internal const val FEATURE_ACC_PRIVACY = "acc_privacy"
    internal const val FEATURE_SCAM_ALERT = "scam_alert"
    internal const val FEATURE_APP_ANOMALY = "app_anomaly"
    internal const val FEATURE_CHAT_PROTECTION = "chat_protection"
    internal const val FEATURE_SECURITY = "security"
    internal const val FEATURE_SECURE_PASS = "securepass"
    internal const val FEATURE_PASS_MANAGER = "passmanager"
    internal const val FEATURE_CALENDAR_PROTECTION = "calendar_protection"
    internal const val FEATURE_VPN_FULL = "vpn_full"
    internal const val FEATURE_VPN_LITE = "vpn_lite"
    internal const val FEATURE_NCC_LITE = "ncc_lite"
    internal const val FEATURE_NCC_FULL = "ncc_full"
    internal const val FEATURE_DIP_FULL = "dip_full"
    internal const val FEATURE_DIP_LITE = "dip_lite"

    internal const val LEVEL_NAME_BASIC = "basic"
    internal const val LEVEL_NAME_PREMIUM = "premium"

    /**
     * For these apps getFeatures ignores the contents of their appsFeatures list and calls
     * updateFeaturesByLevel instead, but the list must still be non-empty or that call never runs.
     */
    private val appsWithLevels = listOf(
            APP_ID_VPN,
            APP_ID_NCC
    )

    /**
     *  Settings based on apps and features to create the logic that will be sent in events
     */
    private val appsFeatures: Map<String, List<String>> = mapOf(
        APP_ID_BMS to listOf(
            FEATURE_SECURITY,
            FEATURE_ACC_PRIVACY,
            FEATURE_SCAM_ALERT,
            FEATURE_ANTITHEFT,
            FEATURE_APP_LOCK,
            FEATURE_APP_ANOMALY,
            FEATURE_CHAT_PROTECTION,
        ),
        APP_ID_NCC to listOf(
            FEATURE_NCC_FULL,
            FEATURE_NCC_LITE
        ),
        APP_ID_VPN to listOf(
            FEATURE_VPN_FULL,
            FEATURE_VPN_LITE
        ),
        APP_ID_SENIOR_ASSIST to listOf(
            FEATURE_SECURITY,
            FEATURE_SCAM_ALERT,
            FEATURE_APP_ANOMALY,
            FEATURE_CHAT_PROTECTION,
        ),
        APP_ID_PASS_MANAGER to listOf(FEATURE_PASS_MANAGER),
        APP_ID_SECURE_PASS to listOf(FEATURE_SECURE_PASS),
    )

    /**
     * Holds the last set sent to listeners, and it is public and writable, so an outside
     * assignment decides whether the next updateFeaturesState notifies anyone.
     */
    var cachedFeatures = emptySet<String>()

    private fun appHasLevels(appId: String): Boolean {
        return appsWithLevels.contains(appId)
    }

    /**
     * Example: with partnerId "xy" the prefix length is 3, so "xy-vpn" becomes "vpn". With a null
     * partnerId the id comes back unchanged, and an id shorter than the prefix makes substring
     * throw.
     */
    private fun extractShortAppId(appId: String): String {
        // Skip the partner id and its separator, if a partner id is set
        val prefixLength = EvroVioProvider.partnerId?.let { it.length + 1 } ?: 0
        return appId.substring(prefixLength, appId.length)
    }

    /**
     * When EvroVioProvider.isBdProduct is true this returns the locally computed set. Otherwise it
     * returns the cloud feature list for EvroVioProvider.appId, but only when SubscriptionManager
     * lists that id, and an empty set when the id is unlisted or null.
     */
    private fun getFeaturesList(): Set<String> {

        val isBdProduct = EvroVioProvider.isBdProduct
        if (isBdProduct) {
            return getFeatures()
        }

        EvroVioProvider.appId?.let { appId ->
            val allAppIds = SubscriptionManager.getInstance().getAppIds()
            return if (allAppIds.contains(appId)) {
                SubscriptionApi.getSubscriptionFeatures(appId).toSet()
            } else emptySet()
        }
        return emptySet()
    }

    /**
     * isFull and isLite compare the level string exactly, so any other level, or a missing
     * subscription or appParams, makes both false and updateFeaturesByLevel then adds nothing.
     */
    private fun isFull(appId: String): Boolean {
        return SubscriptionApi.getSubscription(appId)?.appParams?.level == LEVEL_NAME_PREMIUM
    }

    private fun isLite(appId: String): Boolean {
        return SubscriptionApi.getSubscription(appId)?.appParams?.level == LEVEL_NAME_BASIC
    }

    /**
     * A subscription counts as valid when it auto-renews, or when endDate, in seconds, is still
     * ahead of now. Example: endDate 1000 with the clock at 999500 ms gives 999 after the integer
     * division, and 1000 > 999, so it is valid.
     */
    private fun isValidSubscription(subscription: SubscriptionInfo?): Boolean {
        return when {
            subscription == null -> false
            subscription.metadata != null && subscription.metadata?.autoRenew == true -> true
            subscription.endDate > System.currentTimeMillis() / 1000 -> true
            else -> false
        }
    }

    /**
     * Edits features in place, and the full variant always wins over lite. If a lite subscription
     * is processed before a full one for the same short id, lite is added and then replaced by
     * full. If the full one comes first, lite is skipped, so either order ends with only the full
     * feature.
     */
    private fun updateFeaturesByLevel(appId: String, shortAppId: String, features: MutableSet<String>) {
        if (shortAppId == APP_ID_NCC) {
            if (isLite(appId)) {
                // if we don't have ncc_full in the list we add ncc_lite
                if (!features.contains(FEATURE_NCC_FULL)) {
                    features.add(FEATURE_NCC_LITE)
                }
            } else if (isFull(appId)) {
                // if we have ncc_lite in the list we remove it, then we add ncc_full
                if (features.contains(FEATURE_NCC_LITE)) {
                    features.remove(FEATURE_NCC_LITE)
                }
                features.add(FEATURE_NCC_FULL)
            }
        } else if (shortAppId == APP_ID_VPN) {
            if (isLite(appId)) {
                // if we don't have vpn_full in the list we add vpn_lite
                if (!features.contains(FEATURE_VPN_FULL)) {
                    features.add(FEATURE_VPN_LITE)
                }
            } else if (isFull(appId)) {
                // if we have vpn_lite in the list we remove it, then we add vpn_full
                if (features.contains(FEATURE_VPN_LITE)) {
                    features.remove(FEATURE_VPN_LITE)
                }
                features.add(FEATURE_VPN_FULL)
            }
        }
    }

    fun clearCachedFeatures() {
        cachedFeatures = emptySet()
    }

    /**
     * The lock is on the FeaturesManager object, which stops two clearFeatures calls from
     * interleaving, but updateFeaturesState holds no lock and can run alongside this.
     */
    @Synchronized
    internal fun clearFeatures() {
        clearCachedFeatures()
        ModulesManager.sendDisposeEvent()
        EvroVioSettings.clear()
        FileLogging.logToFile("Features cleared")
    }

    /**
     * Get features list.
     *
     * @return list of features or empty list
     */
    fun getAllFeatures(): Set<String> {
        // Adds the feature list from SubscriptionApi.getSubscription(), called with no app id, to
        // the locally derived set. A null subscription or a null list adds nothing, and any
        // duplicates collapse in the set.
        val featuresList = mutableSetOf<String>()
        featuresList.addAll(getFeatures())
        featuresList.addAll(SubscriptionApi.getSubscription()?.features.orEmpty())
        return featuresList
    }


    fun getFeatures(): Set<String> {
        val featuresList = mutableSetOf<String>()
        // Process all subscribed appIds from SubManager
        val appIds = SubscriptionManager.getInstance().getAppIds()

        for (fullAppId in appIds) {
            val appId = extractShortAppId(fullAppId)

            // Add all features unless the app's subscription is not valid
            val features = appsFeatures[appId]
            val isSubscriptionValid = isValidSubscription(SubscriptionApi.getSubscription(fullAppId))
            // An app id missing from appsFeatures gives null and so no features, even when its
            // subscription is valid.
            val featuresSet = if (isSubscriptionValid) features.orEmpty() else emptySet()
            for (feature in featuresSet) {
                // For level apps this repeats the same idempotent call once per listed feature, so
                // the result matches a single call.
                if (appHasLevels(appId)) {  // Special treatment for some features
                    updateFeaturesByLevel(fullAppId, appId, featuresList)
                } else {
                    featuresList.add(feature)
                }
            }
        }
        EvroVioLogger.logVerbose("Features list: $featuresList")
        return featuresList
    }

    fun updateFeaturesState() {
        val features = getFeaturesList()
        // Set equality ignores order, so listeners are notified only when membership changes.
        if (cachedFeatures != features) {
            EvroVioLogger.logVerbose("Updating features state with features:$features")
            FileLogging.logToFile("Updated features: $features")
            cachedFeatures = features
            ModulesManager.sendOnFeaturesUpdated(features)
        }
    }
}
