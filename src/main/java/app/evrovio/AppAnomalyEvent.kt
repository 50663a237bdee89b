/*
 * One anomaly constant whose eventName is shorter than the constant's own name.
 */
package app.evrovio

enum class AppAnomalyEvent(val eventName: String) {
    EVT_ON_APP_ANOMALY_ALERT("EVT_ALERT")
}
