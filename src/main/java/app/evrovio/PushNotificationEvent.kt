package app.evrovio

/**
 * The string is literal, so a constant rename does not alter eventName.
 */
enum class PushNotificationEvent(val eventName: String) {
    EVT_PUSH_NOTIFICATION("EVT_PUSH_NOTIFICATION")
}
