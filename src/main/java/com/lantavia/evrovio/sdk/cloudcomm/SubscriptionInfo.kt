package com.lantavia.evrovio.sdk.cloudcomm

import java.util.Date

/**
 * The stored subscription of one app id, as SubscriptionManager keeps it. subscriptionFeatures is
 * filled only where a caller adds the features it resolved separately.
 */
data class SubscriptionInfo(
    val serviceId: String?,
    val bundleId: String?,
    val appId: String,
    val friendlyName: String?,
    val type: String?,
    val planName: String?,
    val status: String?,
    val commercialId: String?,
    val activeSlots: Int,
    val slots: Int,
    val countable: Int,
    val deviceCount: Int,
    val remainingDays: Int,
    val validityDays: Int,
    val expiryDate: Date?,
    val endDate: Long,
    val lastUpdate: Long,
    val appParams: AppParams?,
    val metadata: Metadata?,
    val features: List<String>?,
    val subscriptionFeatures: List<String>? = null
)
