/*
 * Declares one call that reports subscription information through a callback receiving an
 * EvroVioResponse.
 */
package com.lantavia.evrovio.sdk.cloudcomm

import com.lantavia.evrovio.sdk.core.EvroVioResponse

interface CloudSubscriptionInterface {
    fun getSubscriptionInfo(subscriptionResponse: (EvroVioResponse<*, *>) -> Unit)
}
