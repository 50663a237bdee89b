package com.lantavia.evrovio.sdk.cloudcomm

/**
 * The state a subscription_changed status code stands for: 2000 ACTIVE, 2002 NOT_ACTIVE (and any
 * other code), 2003 NO_SLOTS, 2005 DUPLICATED_CHECK.
 */
enum class SubscriptionStatus {
    ACTIVE,
    NOT_ACTIVE,
    NO_SLOTS,
    DUPLICATED_CHECK
}
