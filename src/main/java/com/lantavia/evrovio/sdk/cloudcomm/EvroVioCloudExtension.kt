package com.lantavia.evrovio.sdk.cloudcomm

import android.content.Context
import app.evrovio.logging.EvroVioLogger
import com.bd.android.connect.login.ConnectLoginManager
import com.bd.android.connect.subscriptions.SubscriptionManager
import com.bd.android.shared.velroro.BdCloudComm
import app.cloud2.CloudCommWrapper
import com.bd.android.shared.logging.FileLogging
import com.lantavia.evrovio.sdk.core.EvroVioConfig
import com.lantavia.evrovio.sdk.core.EvroVioError
import com.lantavia.evrovio.sdk.core.EvroVioProvider
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.evrovio.sdk.core.EvroVioResponseError
import com.lantavia.evrovio.sdk.core.FeaturesManager
import com.lantavia.karma.Karma
import org.json.JSONException
import org.json.JSONObject

/**
 * Interface methods forward to the matching Api object. Only logout adds its own step after the
 * call returns.
 */
open class EvroVioCloudExtension :
    CloudAccountInterface,
    CloudAuthInterface,
    CloudSubscriptionInterface,
    CloudPushInterface {

    internal fun initialize(
        context: Context,
        appId: String,
        partnerId: String,
        senderId: String,
        nimbusClientId: String,
        config: EvroVioConfig? = null,
    ): EvroVioResponse<Any, EvroVioError> {
        // A given config is stored before the id checks, so it stays set even when one of them
        // fails. A null config leaves the earlier value in place.
        if (config != null) {
            EvroVioProvider.setConfig(config)
        }
        // Ids are checked in this order, and the first empty one decides the error. On any
        // failure, nothing below runs, so no manager is initialised.
        if (appId.isEmpty()) {
            return EvroVioResponse.Error(EvroVioResponseError.InvalidConfiguration.AppId)
        }

        if (partnerId.isEmpty()) {
            return EvroVioResponse.Error(EvroVioResponseError.InvalidConfiguration.PartnerId)
        }

        if (senderId.isEmpty()) {
            return EvroVioResponse.Error(EvroVioResponseError.InvalidConfiguration.SenderId)
        }

        if (nimbusClientId.isEmpty()) {
            return EvroVioResponse.Error(EvroVioResponseError.InvalidConfiguration.NimbusClientId)
        }
        // For example, partnerId "p" and appId "a" give "p.a".
        val fullAppId = "$partnerId.$appId"

        // The connect managers are set up before the provider data is stored.
        initConnectManagers(context, nimbusClientId, fullAppId, partnerId, senderId)

        EvroVioProvider.setData(
            context,
            partnerId,
            fullAppId,
            senderId,
            nimbusClientId,
        )

        // Logging is on only for a staging config. With no config ever set, it stays off.
        EvroVioLogger.setLoggingEnabled(EvroVioProvider.config?.isStaging ?: false)
        Karma.initDefault(context, fullAppId)
        FileLogging.initLogFile(context)
        // Success carries Unit, so the caller only learns that setup completed.
        return EvroVioResponse.Success(Unit)
    }

    private fun initConnectManagers(
        context: Context,
        nimbusClientId: String,
        fullAppId: String,
        partnerId: String,
        senderId: String,
    ) {
        BdCloudComm.initialize(context, nimbusClientId)
        // The older cloud client (the daily ping, receipt validation, cloud messages) sends as the
        // same client.
        CloudCommWrapper.initialize(context, nimbusClientId)
        ConnectLoginManager.initialize(
            context,
            fullAppId,
            partnerId,
            senderId
        )
        SubscriptionManager.initialize(context, senderId)
        // The device's issues go to the cloud through the older client set up above.
        app.issues2.IssuesManager.init(context)
    }

    override val isLoggedIn: Boolean
        get() = LoginApi.isLoggedIn

    override fun getGroups(callback: (EvroVioResponse<*, *>) -> Unit) {
        AccountApi.getGroups(callback)
    }


    override fun getAccountInfo(
        callback: (EvroVioResponse<*, *>) -> Unit
    ) {
        AccountApi.getAccountInfo(callback)
    }

    override fun getSubscriptionInfo(subscriptionResponse: (EvroVioResponse<*, *>) -> Unit) {
        SubscriptionApi.getSubscriptionInfo(subscriptionResponse)
    }

    /**
     * This will start logging on the device.
     */
    open fun startLogging() {
        FileLogging.start()
        EvroVioLogger.logDeviceInfo()
    }

    /**
     * This will stop logging on the device.
     */
    open fun stopLogging() {
        FileLogging.stop()
    }

    /**
     * @return true if logging is enabled, false otherwise.
     */
    open fun isLoggingEnabled(): Boolean {
        return FileLogging.isEnabled()
    }

    /**
     * @param code The code used to log in.
     * @param providerId The provider id.
     * @param pkceVerifier The verifier used in the PKCE flow.
     * @param bdCodeChallenge The challenge used in the PKCE flow.
     * @param partnerRedirectUrl The partner redirect url.
     * @param loginResponse The callback that will be called with the login response.
     */
    @Throws(JSONException::class)
    override fun login(
        code: String, providerId: String, pkceVerifier: String?, bdCodeChallenge: String?,
        partnerRedirectUrl: String?, loginResponse: (EvroVioResponse<*, *>) -> Unit
    ) {
        LoginApi.login(
            code,
            providerId,
            pkceVerifier,
            bdCodeChallenge,
            partnerRedirectUrl,
            loginResponse
        )
    }

    override fun tokenLogin(
        token: String,
        loginType: LoginType,
        loginResponse: (EvroVioResponse<*, *>) -> Unit
    ) {
        LoginApi.tokenLogin(token, loginType, loginResponse)
    }


    /**
     * @param force If true, the features are cleared even if the logout fails.
     * @param logoutResponse The callback that will be called with the logout response.
     * After a successful or forced logout, the features are cleared.
     */
    override fun logout(force: Boolean, logoutResponse: (EvroVioResponse<*, *>) -> Unit) {
        // The caller's callback runs before features are cleared, so it still sees the old
        // features. A failed logout keeps them unless force is true.
        LoginApi.logout(force) { response ->
            logoutResponse(response)
            if (response.isSuccess() || force) {
                FeaturesManager.clearFeatures()
            }
        }
    }

    override fun switchContext(
        contextId: String,
        callback: (EvroVioResponse<*, *>) -> Unit
    ) {
        AccountApi.switchContext(contextId, callback)
    }

    override fun handlePush(payload: JSONObject) {
        PushApi.handlePush(payload)
    }
}
