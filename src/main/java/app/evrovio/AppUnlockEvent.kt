/*
 * One unlock event constant whose eventName string equals the constant name.
 */
package app.evrovio

enum class AppUnlockEvent(val eventName: String) {
    EVT_APP_UNLOCK("EVT_APP_UNLOCK")
}
