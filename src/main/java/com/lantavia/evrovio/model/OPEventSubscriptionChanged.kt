package com.lantavia.evrovio.model

import com.lantavia.evrovio.sdk.cloudcomm.SubscriptionInfo
import com.lantavia.evrovio.sdk.cloudcomm.SubscriptionStatus
import com.lantavia.evrovio.sdk.core.Events
import rn.g_2

/**
 * Every field defaults to null, so the event can be built with any subset; only status has no g_2
 * name.
 */
data class OPEventSubscriptionChanged(
    @g_2(name = "app_id") val appId: String? = null,
    val status: SubscriptionStatus? = null,
    @g_2(name = "subscription_info") val subscriptionInfo: SubscriptionInfo? = null,
    @g_2(name = "error_code") val errorCode: String? = null,
    @g_2(name = "error_message") val errorMessage: String? = null
) : Events()
