package app.evrovio

/**
 * eventName is fixed text, so renaming a constant leaves it unchanged.
 */
enum class SubscriptionEvent(val eventName: String) {
    /**
     * When subscription changes event is sent
     */
    EVT_SUBSCRIPTION_CHANGED("EVT_SUBSCRIPTION_CHANGED"),
    /**
     * In case of wrong credentials event is sent
     */
    EVT_WRONG_CREDENTIALS("EVT_WRONG_CREDENTIALS"),
}
