package com.lantavia.evrovio.model

import com.lantavia.evrovio.sdk.cloudcomm.SubscriptionInfo
import com.lantavia.evrovio.sdk.cloudcomm.SubscriptionStatus
import com.lantavia.evrovio.sdk.core.Events
import com.squareup.moshi.Json

/**
 * Every field defaults to null, so the event can be built with any subset; only status has no Json
 * name.
 */
data class OPEventSubscriptionChanged(
    @Json(name = "app_id") val appId: String? = null,
    val status: SubscriptionStatus? = null,
    @Json(name = "subscription_info") val subscriptionInfo: SubscriptionInfo? = null,
    @Json(name = "error_code") val errorCode: String? = null,
    @Json(name = "error_message") val errorMessage: String? = null
) : Events()
