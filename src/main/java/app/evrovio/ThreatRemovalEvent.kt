package app.evrovio

/**
 * eventName is fixed text and is not derived from the constant name.
 */
enum class ThreatRemovalEvent(val eventName: String) {
    APP_EVT_THREAT_REMOVAL("APP_EVT_THREAT_REMOVAL")
}
