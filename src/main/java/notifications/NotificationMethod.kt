/*
 * Maps Flutter method-channel names to handled methods; fromMethodName returns null for a null
 * name or a name that matches no entry.
 */
package notifications

enum class NotificationMethod(val methodName: String) {
    READY_TO_HANDLE_NOTIFICATIONS_PAYLOADS("readyToHandleNotificationsPayloads");

    companion object {
        fun fromMethodName(methodName: String?): NotificationMethod? {
            return methodName?.let {
                values().find { it.methodName == methodName }
            }
        }
    }
}
