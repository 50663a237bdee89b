/*
 * Builds one analytics event as a string-keyed map. The extra map is copied in first. Version,
 * product version, account and subscription fields are then added only where the extra map lacks
 * them. Name and time are written last, so they always override.
 */
package com.lantavia.karma.http.request

import com.bd.android.connect.login.ConnectAccountUtils
import com.bd.android.connect.login.ConnectLoginManager
import com.bd.android.connect.subscriptions.SubscriptionManager
import com.lantavia.karma.Karma
import time.Clock

class KarmaEvent(
    var name: String,
    var time: Long = Clock.now(),
    extraMap: Map<String, Any>? = null
) : HashMap<String, Any>(
    extraMap ?: emptyMap()
) {

    init {
        // Keeps a caller's version, so an extra map with event_version "3.0" stays "3.0"; without
        // one the value is "2.0".
        put(EVENT_VERSION, if (extraMap?.containsKey(EVENT_VERSION) == true) extraMap.getValue(EVENT_VERSION) else DEFAULT_EVENT_VERSION)
        addExtraFields(extraMap)
        // An event_name or event_time key in the extra map is replaced here by the constructor
        // values.
        put(EVENT_NAME, name)
        put(EVENT_TIME, time)
    }

    // Fields already present in the extra map are not overwritten.
    private fun addExtraFields(extraEventFields: Map<String, Any>? = null) {
        if (extraEventFields == null || !extraEventFields.containsKey(BD_PRODUCT_VERSION_KEY)) {
            put(BD_PRODUCT_VERSION_KEY, Karma.BD_PRODUCT_VERSION)
        }
        // Both checks must pass before any account field is added. Otherwise the event has no
        // fingerprint or subscription keys at all.
        if (ConnectAccountUtils.isLoggedIn() && ConnectLoginManager.isInitialized()) {
            ConnectLoginManager.requireInstance().let { accountManager ->
                if (extraEventFields == null || !extraEventFields.containsKey(FINGERPRINT_KEY)) {
                    // The fingerprint is the account's email, or an empty string when the email is
                    // null.
                    put(FINGERPRINT_KEY, accountManager.getUserEmail() ?: "")
                }
                if (SubscriptionManager.isInitialized()) {
                    SubscriptionManager.getInstance().let { subscriptionManager ->
                        if (extraEventFields == null || !extraEventFields.containsKey(SUBSCRIPTION_TYPE_KEY)) {
                            // The value comes from both the subscription type and the remaining
                            // days for this app id.
                            put(
                                SUBSCRIPTION_TYPE_KEY,
                                getSubscriptionType(
                                    subscriptionManager.getType(accountManager.appId),
                                    subscriptionManager.getRemainingDays(accountManager.appId)
                                )
                            )
                        }
                        if (extraEventFields == null || !extraEventFields.containsKey(SUBSCRIPTION_LEVEL_KEY)) {
                            // When the level is null, the subscription_level key is left out
                            // rather than stored as null.
                            if (subscriptionManager.getLevel(accountManager.appId) != null) {
                                put(
                                    SUBSCRIPTION_LEVEL_KEY,
                                    getSubscriptionLevel(subscriptionManager!!, accountManager.appId)
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        const val DEFAULT_EVENT_VERSION = "2.0"
        const val EVENT_VERSION = "event_version"
        const val FINGERPRINT_KEY = "fingerprint"
        const val SUBSCRIPTION_TYPE_KEY = "subscription_type"
        const val SUBSCRIPTION_LEVEL_KEY = "subscription_level"
        const val BD_PRODUCT_VERSION_KEY = "bd_product_version"
        const val EVENT_NAME = "event_name"
        const val EVENT_TIME = "event_time"
    }
}
