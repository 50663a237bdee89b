/*
 * Maps Karma method-name strings onto entries; fromString returns the first entry whose methodName
 * equals the argument, and NOT_SUPPORTED otherwise, including for null.
 */
package com.lantavia.evrovio.model.method.commands

enum class KarmaMethods(val methodName: String) {
    INIT_KARMA("initKarma"),
    DISPOSE_KARMA("disposeKarma"),
    FLUSH_KARMA("flushKarma"),
    IS_KARMA_REPORTS_ENABLED("isKarmaReportsEnabled"),
    ON_CIRCUIT_BREAKER_EVENT("onCircuitBreakerEvent"),
    SET_KARMA_ANALYTICS_COLLECTION_ENABLED("setKarmaAnalyticsCollectionEnabled"),
    /**
     * TRACK_EVENT and TRACK_EVENT_NOW have separate strings, so "trackEventNow" resolves only to
     * TRACK_EVENT_NOW and never to TRACK_EVENT.
     */
    TRACK_EVENT("trackEvent"),
    TRACK_EVENT_NOW("trackEventNow"),
    TRACK_SETTINGS_CHANGED("trackSettingsChanged"),

    NOT_SUPPORTED("NOT_SUPPORTED");


    companion object {
        fun fromString(methodName: String?): KarmaMethods {
            if (methodName == null)
                return NOT_SUPPORTED

            return values().firstOrNull { it.methodName == methodName } ?: NOT_SUPPORTED
        }
    }
}
