/*
 * One periodic-check constant whose eventName reads as a scan-completed event.
 */
package app.evrovio

enum class PeriodicCheckEvent(val eventName: String) {
    EVT_ON_PERIODIC_CHECK_COMPLETED("EVT_ON_SCAN_COMPLETED"),
}
