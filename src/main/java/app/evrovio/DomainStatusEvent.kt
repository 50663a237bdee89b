/*
 * Two domain status constants whose event names end with an Android suffix.
 */
package app.evrovio

enum class DomainStatusEvent(val eventName: String) {
    EVT_DOMAIN_BLOCKED("EVT_DOMAIN_BLOCKED_ANDROID"),

    EVT_ON_STATUS_CHANGE("EVT_ON_STATUS_CHANGE_ANDROID")
}
