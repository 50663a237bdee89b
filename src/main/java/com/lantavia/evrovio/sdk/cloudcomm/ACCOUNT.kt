package com.lantavia.evrovio.sdk.cloudcomm

import com.lantavia.evrovio.sdk.core.EvroVioError
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.evrovio.sdk.core.Events

/**
 * The account events the SDK dispatches.
 */
object ACCOUNT {

    /**
     * The subscription of [appId] changed; [subscriptionResponse] holds its new info or the error
     * its status code stands for.
     */
    class EVT_SUBSCRIPTION_CHANGED(
        val appId: String,
        val subscriptionResponse: EvroVioResponse<SubscriptionInfo, EvroVioError>,
        val status: SubscriptionStatus
    ) : Events()

    /**
     * The cloud refused the credentials; [reason] is null for a reason not listed.
     */
    class EVT_WRONG_CREDENTIALS(val reason: WrongCredentialsReason?) : Events()

    /**
     * The stored account profile changed.
     */
    class EVT_ACCOUNT_INFO_CHANGED(val accountInfo: AccountInfo) : Events()
}
