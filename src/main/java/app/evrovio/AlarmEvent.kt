/*
 * One enum constant whose eventName string matches its own constant name.
 */
package app.evrovio

enum class AlarmEvent(val eventName: String) {
    EVT_ALARM_RECEIVED("EVT_ALARM_RECEIVED")
}
