/*
 * One in-app notification constant whose eventName equals the constant name.
 */
package app.evrovio

enum class InAppNotificationEvent(val eventName: String) {
    APP_EVT_IN_APP_NOTIFICATION_PAYLOAD("APP_EVT_IN_APP_NOTIFICATION_PAYLOAD")
}
