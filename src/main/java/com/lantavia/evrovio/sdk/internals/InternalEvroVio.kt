/*
 * Gives SDK callers access to account, subscription and push-registration operations. Subscription
 * calls first check the app id, then prefix it with the partner id as "partnerId.appId". Push
 * registration builds one JSON request per destination and picks a sender for each. The token,
 * external id and feature set are read fresh on every access.
 */
package com.lantavia.evrovio.sdk.internals

import com.bd.android.connect.login.ConnectAccountUtils
import com.lantavia.evrovio.sdk.cloudcomm.AccountApi
import com.lantavia.evrovio.sdk.cloudcomm.SubscriptionApi
import com.lantavia.evrovio.sdk.cloudcomm.SubscriptionInfo
import com.lantavia.evrovio.sdk.core.EvroVioProvider
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.evrovio.sdk.core.EvroVioResponseError
import com.lantavia.evrovio.sdk.core.FeaturesManager
import app.push.event.PushEventSender
import pushregistration.PushRequestSender
import org.json.JSONObject

object InternalEvroVio {

    val userToken: String
        get() = ConnectAccountUtils.getUserToken()

    val extId2: String?
        get() = ConnectAccountUtils.getExtId()

    val subscriptionFeatures: Set<String>
        get() = FeaturesManager.getAllFeatures()

    /**
     * Validate the provided app id against empty or containing the partner id
     *
     * @param appId The appId for which the validation will be performed
     * @param subscriptionResponse If not null, the method will call this callback after each error
     *
     * @return A value of true if the provided appId is valid, otherwise false
     */
    private fun isValidAppId(appId: String, subscriptionResponse: ((EvroVioResponse<*, *>) -> Unit)?): Boolean {
        if (appId.isEmpty()) {
            subscriptionResponse?.invoke(EvroVioResponse.Error(EvroVioResponseError.InvalidConfiguration.AppId))
            return false
        }

        val partnerId = EvroVioProvider.partnerId
        if (partnerId.isNullOrEmpty()) {
            subscriptionResponse?.invoke(EvroVioResponse.Error(EvroVioResponseError.InvalidConfiguration.PartnerId))
            return false
        }

        // Any occurrence of the partner id inside the app id is rejected. With partner "p1",
        // "p1.vpn" fails and so does "app1x", while "vpn" passes and later becomes "p1.vpn".
        if (appId.contains(EvroVioProvider.partnerId.toString())) {
            subscriptionResponse?.invoke(EvroVioResponse.Error(EvroVioResponseError.InvalidConfiguration.AppId))
            return false
        }

        return true
    }

    fun checkSubscription(
        force: Boolean,
        appId: String,
        subscriptionResponse: (response: EvroVioResponse<*, *>) -> Unit,
        serviceId: String? = null,
    ) {
        if (!isValidAppId(appId, subscriptionResponse)) {
            return
        }

        SubscriptionApi.checkSubscription(
            force,
            "${EvroVioProvider.partnerId}.$appId",
            subscriptionResponse,
            serviceId
        )
    }

    fun getSubscription(appId: String): SubscriptionInfo? {
        // A null callback means validation errors are silent and only show as a null return.
        if (!isValidAppId(appId, null)) {
            return null
        }

        return SubscriptionApi.getSubscription("${EvroVioProvider.partnerId}.$appId")
    }

    fun getUserInfo(callback: (response: EvroVioResponse<*, *>) -> Unit, forced: Boolean = false) {
        AccountApi.getAccountInfo(callback, forced)
    }

    fun syncSubscriptions() = SubscriptionApi.syncSubscriptions()

    /**
     * This overload omits force and serviceId and calls the two-argument
     * SubscriptionApi.checkSubscription.
     */
    fun checkSubscription(
        appId: String,
        subscriptionResponse: (response: EvroVioResponse<*, *>) -> Unit
    ) {
        if (!isValidAppId(appId, subscriptionResponse)) {
            return
        }

        SubscriptionApi.checkSubscription("${EvroVioProvider.partnerId}.$appId", subscriptionResponse)
    }

    fun registerPushDestinations(pushDestinations: List<PushDestination>) {
        val pushSender = PushRequestSender(EvroVioProvider.context)
        val pushEventSender = PushEventSender(EvroVioProvider.context)

        val senderId = EvroVioProvider.senderId
        val partnerId = EvroVioProvider.partnerId

        // A missing sender or partner id ends the call with no callback or log, after both senders
        // have already been constructed.
        if (senderId.isNullOrEmpty() || partnerId.isNullOrEmpty()) {
            return
        }

        val eventName = "$partnerId.connect_mgmt"

        pushDestinations.forEach {
            // Entries with a null appId are skipped. A null or empty deviceId is replaced in the
            // JSON by the account's device id.
            if (it.appId != null) {
                val dataMapped = JSONObject().apply {
                    put("app_id", it.appId)

                    if (!it.deviceId.isNullOrEmpty()) {
                        put("device_id", it.deviceId)
                    } else {
                        put("device_id", ConnectAccountUtils.getDeviceId())
                    }
                }

                // The test uses the original deviceId, not the substituted one. Only the exact
                // pair "all"/"all" goes through sendRegistration, and every other pair goes
                // through registerGoogle.
                if (it.appId == "all" && it.deviceId == "all") {
                    pushSender.sendRegistration(senderId, eventName, dataMapped, null)
                } else {
                    pushEventSender.registerGoogle(senderId, eventName, dataMapped, null)
                }
            }
        }
    }
}
