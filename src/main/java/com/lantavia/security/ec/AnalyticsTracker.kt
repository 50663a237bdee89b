package com.lantavia.security.ec

import app.auth.login.KarmaAnalytics
import org.json.JSONObject

/**
 * The analytics of the app's own screens. Feature events go to Karma as "m_feature_used" events
 * built by the service's tracker (tracking.AnalyticsTracker); settings changes as Karma settings
 * events. Before Karma is initialised (KarmaAnalytics.initKarma) an event is dropped.
 */
class AnalyticsTracker private constructor(private val tracker: tracking.AnalyticsTracker) {

    /** An action on a feature: e.g. ("web_protection", "activate_web_protection", "cta_completed"). */
    fun trackEvent(feature: String, subfeature: String?, action: String?) =
        trackEvent(feature, subfeature, action, false)

    /** As trackEvent, with extra key/values (sent as the event's JSON extra). */
    fun trackEvent(
        feature: String,
        subfeature: String?,
        action: String?,
        sendEvenIfAurOff: Boolean,
        vararg extras: Map.Entry<String, Any?>
    ) {
        val extra = if (extras.isEmpty()) null else JSONObject().apply {
            extras.forEach { put(it.key, it.value) }
        }.toString()
        send(tracker.createEvent(feature, subfeature, null, action, extra, null, null, null), sendEvenIfAurOff)
    }

    /** How long (seconds) the user spent on an action of a feature. */
    fun trackDuration(feature: String, subfeature: String?, action: String, seconds: Long) =
        send(tracker.createEvent(feature, subfeature, null, action, null, null, null, seconds), false)

    /** A setting's new value (and the one it replaced), once per change. */
    fun trackSetting(feature: String, setting: String, newValue: String, oldValue: String?) =
        trackSetting(feature, setting, newValue, oldValue, null)

    fun trackSetting(feature: String, setting: String, newValue: String, oldValue: String?, source: String?) =
        dropUntilReady {
            KarmaAnalytics.trackSettingsChanged(feature, setting, newValue, null, oldValue, source, false)
        }

    /** A purchase step (event "purchase_<result>"), with the product and the account it was for. */
    fun trackPurchase(
        event: String,
        subfeature: String?,
        source: String?,
        element: String?,
        sku: String?,
        userHash: String?,
        accountId: String?,
        subscriptionType: Int?
    ) = dropUntilReady {
        val fields = linkedMapOf<String, Any?>(
            "subfeature" to subfeature, "source" to source, "element" to element, "sku" to sku,
            "user_hash" to userHash, "account_id" to accountId, "subscription_type" to subscriptionType
        ).filterValues { it != null }
        KarmaAnalytics.trackEvent(event, fields, false)
    }

    /** A finished malware scan of the given type, with what it found. */
    fun trackScan(type: String, scanId: Long, infected: Int, suspicious: Int, infectionTypes: Map<String, Int>) {
        val extra = JSONObject()
            .put("scan_id", scanId)
            .put("infected", infected)
            .put("suspicious", suspicious)
            .put("infection_types", JSONObject(infectionTypes))
            .toString()
        send(tracker.createEvent("malware_scanner", type, null, "scan_completed", extra, null, null, null), false)
    }

    /** The onboarding's main button, from the screen that opened it. */
    fun trackOnboardingAction(source: String?, userType: String?) =
        send(tracker.createEvent("onboarding", userType, null, "interacted", null, source, null, null), false)

    /** The install's first event, sent once (the caller records that it went out). */
    fun sendFirstEvent() = dropUntilReady { KarmaAnalytics.trackEventNow(FIRST_EVENT, null, false) }

    private fun send(event: Map<String, Any?>, sendEvenIfAurOff: Boolean) = dropUntilReady {
        if (sendEvenIfAurOff) KarmaAnalytics.trackEvent(FEATURE_USED, event, true) else tracker.track(FEATURE_USED, event)
    }

    private inline fun dropUntilReady(block: () -> Unit) {
        try {
            block()
        } catch (notReady: UninitializedPropertyAccessException) {
            // Karma is not initialised yet: the event is dropped.
        }
    }

    /** An offer's step (event "show", "click_buy", "purchase_<result>"...) with its product. */
    fun trackEvent(event: String, subfeature: String?, source: String?, element: String?, sku: String?) =
        trackPurchase(event, subfeature, source, element, sku, null, null, null)

    companion object {
        private const val FEATURE_USED = "m_feature_used"
        private const val FIRST_EVENT = "m_first_event"

        private val shared by lazy { AnalyticsTracker(tracking.AnalyticsTracker(KarmaAnalytics)) }

        @JvmStatic
        fun getInstance(): AnalyticsTracker = shared
    }

    /** Sends the queued events now (settings reports flush once all their settings are queued). */
    fun flush() = dropUntilReady { KarmaAnalytics.flush() }

    /** A screen was shown, opened from source (menu, a notification...). */
    fun trackView(feature: String, action: String?, source: String?) =
        send(tracker.createEvent(feature, null, null, action, null, source, null, null), false)
    /** A screen or dialog of a feature shown, from where it was opened. */
    fun trackScreen(feature: String, subfeature: String?, source: String?) =
        send(tracker.createEvent(feature, subfeature, null, "view", null, source, null, null), false)

    /** An action on a feature with no subfeature. */
    fun trackAction(feature: String, action: String?) = trackEvent(feature, null, action)

    /** A setting switched on a screen: its new value and the one it replaced, as trackSetting. */
    fun trackEvent(feature: String, setting: String, newValue: String, oldValue: String?) =
        trackSetting(feature, setting, newValue, oldValue)
}
