/*
 * Billing fields are named for Gson; both numeric defaults equal Int.MIN_VALUE, and autoRenew must
 * be passed explicitly.
 */
package com.lantavia.evrovio.sdk.cloudcomm

import com.google.gson.annotations.SerializedName

data class Metadata(
    @SerializedName("billingCycle") val billingCycle: Int = Int.MIN_VALUE,
    @SerializedName("billingDate") val billingDate: Long = -0x80000000,
    @SerializedName("autoRenew") val autoRenew: Boolean?
)
