package tracking

import app.auth.login.KarmaAnalytics

/**
 * The service's analytics: events sent to Karma. createEvent builds the fields of a feature-use
 * event (feature, subfeature, element, action and its extras); a null field is left out.
 */
class AnalyticsTracker(private val karmaAnalytics: KarmaAnalytics) {

    fun createEvent(
        feature: String,
        subfeature: String?,
        element: String?,
        action: String?,
        extra: String?,
        source: String?,
        value: String?,
        duration: Long?,
    ): Map<String, Any?> = linkedMapOf<String, Any?>(
        "feature" to feature,
        "subfeature" to subfeature,
        "element" to element,
        "action" to action,
        "extra" to extra,
        "source" to source,
        "value" to value,
        "duration" to duration,
    ).filterValues { it != null }

    fun track(eventName: String, event: Map<String, Any?>?) {
        karmaAnalytics.trackEvent(eventName, event, false)
    }
}
