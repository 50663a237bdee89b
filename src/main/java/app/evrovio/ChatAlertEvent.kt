/*
 * One chat alert constant whose eventName differs from the constant name.
 */
package app.evrovio

enum class ChatAlertEvent(val eventName: String) {
    EVT_CHAT_ALERT_CHAT_PROTECTION("EVT_ON_CHAT_ALERT")
}
