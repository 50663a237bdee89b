/*
 * Two alert event constants, each carrying an eventName equal to its name.
 */
package app.evrovio

enum class AlertEvent(val eventName: String) {
    EVT_ON_SMS_ALERT("EVT_ON_SMS_ALERT"),

    EVT_ON_NOTIFICATION_ALERT("EVT_ON_NOTIFICATION_ALERT")
}
