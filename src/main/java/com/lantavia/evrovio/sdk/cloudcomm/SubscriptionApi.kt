/*
 * Wraps the shared SubscriptionManager to check, read and watch app subscriptions, reporting
 * results as EvroVioResponse values. Asynchronous checks turn the manager's numeric result codes
 * into a success carrying a SubscriptionInfo snapshot or a typed server error. Snapshots are built
 * field by field from the manager's per-app getters. Status changes reach the rest of the SDK only
 * after registerSubscriptionStatusObserver has attached the listener: each change refreshes
 * feature state and then dispatches an EVT_SUBSCRIPTION_CHANGED event. Checks and syncs fail early
 * with NotLoggedIn when no account is logged in.
 */
package com.lantavia.evrovio.sdk.cloudcomm

import app.evrovio.logging.EvroVioLogger
import app.events2.EventDispatcher
import com.bd.android.connect.login.ConnectAccountUtils
import com.bd.android.connect.subscriptions.SubscriptionManager
import com.lantavia.evrovio.sdk.core.EvroVioError
import com.lantavia.evrovio.sdk.core.EvroVioProvider
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.evrovio.sdk.core.EvroVioResponseError
import com.lantavia.evrovio.sdk.core.FeaturesManager
import com.lantavia.evrovio.sdk.core.ServerError

/**
 * Implemented methods of [CloudSubscriptionInterface]
 */
object SubscriptionApi : CloudSubscriptionInterface {

    /**
     * Kept in one field so that register and unregister pass the very same listener instance to
     * the manager.
     */
    private val mSubscriptionStatusObserver =
        SubscriptionManager.OnStatusChangeListener { iStatus, serviceId ->
            EvroVioLogger.logVerbose("Subscription Status Changed for appID: $serviceId with status: $iStatus")
            // Both are lateinit locals; every branch of the when below assigns both, so they are
            // set before the dispatch reads them.
            lateinit var evrovioResult: EvroVioResponse<SubscriptionInfo, EvroVioError>
            lateinit var mAppSubscriptionStatus: SubscriptionStatus

            // status codes: 2000 ok, 2002 no subscription, 2003 no slots, 2005 duplicated check
            when (iStatus) {
                2000 -> {
                    // The service id the listener reports is used as the app id for the stored
                    // lookup, and the !! throws if the manager passes null.
                    val subscriptionInfo = getSubscription(serviceId!!)
                    if (subscriptionInfo != null) {
                        evrovioResult = EvroVioResponse.Success(subscriptionInfo)
                    } else {
                        // Code 2000 can still yield a NoSubscription error when no stored data
                        // exists for that id.
                        evrovioResult =
                            EvroVioResponse.Error(EvroVioResponseError.Server(ServerError.NoSubscription))
                    }
                    // ACTIVE is set for code 2000 even when the lookup failed, so an event can
                    // pair ACTIVE with an error result.
                    mAppSubscriptionStatus = SubscriptionStatus.ACTIVE
                }
                2002 -> {
                    evrovioResult =
                        EvroVioResponse.Error(EvroVioResponseError.Server(ServerError.NoSubscription))
                    mAppSubscriptionStatus = SubscriptionStatus.NOT_ACTIVE
                }
                2003 -> {
                    evrovioResult =
                        EvroVioResponse.Error(EvroVioResponseError.Server(ServerError.NoAvailableSlots))
                    mAppSubscriptionStatus = SubscriptionStatus.NO_SLOTS
                }

                2005 -> {
                    evrovioResult = EvroVioResponse.Error(
                        EvroVioResponseError.Server(ServerError.DuplicatedSubscriptionCheck)
                    )
                    mAppSubscriptionStatus = SubscriptionStatus.DUPLICATED_CHECK
                }
                else -> {
                    // Any other code becomes a server error from EvroVioError.getServerError and
                    // counts as NOT_ACTIVE, the same status as 2002 but with a different error.
                    evrovioResult = EvroVioResponse.Error(
                        EvroVioResponseError.Server(EvroVioError.getServerError(iStatus))
                    )
                    mAppSubscriptionStatus = SubscriptionStatus.NOT_ACTIVE
                }
            }
            // Runs on every status change, whatever the code, and before the event goes out.
            FeaturesManager.updateFeaturesState()

            EventDispatcher
                .dispatch(
                    ACCOUNT.EVT_SUBSCRIPTION_CHANGED(
                        serviceId!!,
                        evrovioResult,
                        mAppSubscriptionStatus
                    )
                )
        }

    /**
     * Checks the subscription of the given app without forcing a refresh.
     *
     * @param appId
     * @param subscriptionResponse receives the subscription info or an error
     */
    fun checkSubscription(
        appId: String,
        subscriptionResponse: (response: EvroVioResponse<*, *>) -> Unit
    ) {
        // Takes the non-forced path with no service id, so checkSubscription below calls
        // checkAsync rather than checkAsyncFrom.
        checkSubscription(false, appId, subscriptionResponse)
    }

    /**
     * Lookup the subscription info of the configured app ID.
     *
     * @return The stored subscription information of the application, or null if there is none.
     */
    fun getSubscription(): SubscriptionInfo? {
        // A missing app id gives null, the same result as an app with no stored subscription.
        val appId = EvroVioProvider.getAppId() ?: return null
        return getSubscription(appId)
    }

    /**
     * Returns the features of the given app's subscription.
     *
     * @param appId
     *
     * @return List<String> The service's features, or an empty list if there are none
     *
     * see also: [SubscriptionManager.getFeatures]
     */
    fun getSubscriptionFeatures(appId: String) = SubscriptionManager.getInstance()
        .getFeatures(appId)
        ?: emptyList()

    /**
     * The login check comes first, so a logged-out user gets NotLoggedIn even when the app id is
     * also missing. Error callbacks here run at once; a success comes later through the
     * asynchronous check.
     */
    override fun getSubscriptionInfo(subscriptionResponse: (response: EvroVioResponse<*, *>) -> Unit) {
        if (!ConnectAccountUtils.isLoggedIn()) {
            subscriptionResponse.invoke(
                EvroVioResponse.Error(EvroVioResponseError.NotLoggedIn)
            )
            return
        }

        val appId = EvroVioProvider.getAppId()
        appId?.let {
            checkSubscription(it, subscriptionResponse)
        } ?: kotlin.run {
            subscriptionResponse.invoke(
                EvroVioResponse.Error(EvroVioResponseError.InvalidConfiguration.AppId)
            )
        }
    }

    /**
     * Without this call, status changes from the manager are neither logged nor dispatched as
     * events.
     */
    fun registerSubscriptionStatusObserver() {
        EvroVioLogger.logVerbose("Registering subscription status observer")
        SubscriptionManager.getInstance()
            .addListener(mSubscriptionStatusObserver)
    }

    /**
     * Success only means refreshAll was called; it carries nothing about the outcome of the
     * refresh.
     */
    fun syncSubscriptions() : EvroVioResponse<Any, EvroVioError> {
        if (!ConnectAccountUtils.isLoggedIn()) {
            return EvroVioResponse.Error(EvroVioResponseError.NotLoggedIn)
        }
        SubscriptionManager.getInstance().refreshAll()
        return EvroVioResponse.Success(Unit)
    }

    fun unregisterSubscriptionStatusObserver() {
        SubscriptionManager.getInstance()
            .removeListener(mSubscriptionStatusObserver)
    }

    /**
     * Checks the subscription of the given app, optionally through the given service.
     *
     * @param bForce
     * @param appId
     * @param subscriptionResponse
     * @param serviceId=null
     */
    fun checkSubscription(
        bForce: Boolean, appId: String,
        subscriptionResponse: (response: EvroVioResponse<*, *>) -> Unit, serviceId: String? = null
    ) {
        // Repeated here because this overload can be called directly, not only through
        // getSubscriptionInfo.
        if (!ConnectAccountUtils.isLoggedIn()) {
            subscriptionResponse.invoke(EvroVioResponse.Error(EvroVioResponseError.NotLoggedIn))
            return
        }

        // result codes: 2000 ok, 2002 no subscription, 2003 no slots, 2005 duplicated check
        val callback = SubscriptionManager.ResultCallback { iSubscrError ->
            when (iSubscrError) {
                2000 -> {
                    subscriptionResponse.invoke(
                        getSubscription(appId)?.let {
                            EvroVioResponse.Success(it)
                        } ?: run {
                            EvroVioResponse.Error(EvroVioResponseError.Server(ServerError.NoSubscription))
                        }
                    )
                }
                2002 -> {
                    subscriptionResponse.invoke(
                        EvroVioResponse.Error(EvroVioResponseError.Server(ServerError.NoSubscription))
                    )
                }
                2003 -> {
                    subscriptionResponse.invoke(
                        EvroVioResponse.Error(EvroVioResponseError.Server(ServerError.NoAvailableSlots))
                    )
                }
                2005 -> {
                    subscriptionResponse.invoke(
                        EvroVioResponse.Error(
                            EvroVioResponseError.Server(ServerError.DuplicatedSubscriptionCheck)
                        )
                    )
                }
                else -> {
                    subscriptionResponse.invoke(
                        EvroVioResponse.Error(
                            EvroVioResponseError.Server(
                                EvroVioError.getServerError(iSubscrError)
                            )
                        )
                    )
                }
            }
        }
        // A service id selects checkAsyncFrom; without one, checkAsync is used. Both receive the
        // force flag, the callback and appId.
        serviceId?.let {
            SubscriptionManager.getInstance()
                .checkAsyncFrom(bForce, serviceId, callback, appId)
        } ?: run {
            SubscriptionManager.getInstance()
                .checkAsync(bForce, callback, appId)
        }
    }

    /**
     * Lookup the App's Subscription Info.
     *
     * @return The stored subscription information of the application matching this app ID, or null if there is none.
     */
    fun getSubscription(appId: String): SubscriptionInfo? {
        // Despite its name, this holds the SubscriptionManager instance, which every field below
        // is read from.
        val subscriptionInfo = SubscriptionManager.getInstance()
        return when {
            // A null manager instance gives null rather than an error.
            subscriptionInfo == null -> null

            // A missing bundle id for appId is taken to mean that no subscription is stored for
            // this app.
            subscriptionInfo.getBundleId(appId) == null -> {
                null
            }

            else -> {
                // Each field is read separately by appId from the manager; level is wrapped in
                // AppParams, and billing cycle, billing date and auto-renew are grouped into
                // Metadata.
                SubscriptionInfo(
                    serviceId = subscriptionInfo.getServiceId(appId),
                    bundleId = subscriptionInfo.getBundleId(appId),
                    appId = appId,
                    friendlyName = subscriptionInfo.getFriendlyName(appId),
                    type = subscriptionInfo.getType(appId),
                    planName = subscriptionInfo.getPlanName(appId),
                    status = subscriptionInfo.getLifeCycle(appId),
                    commercialId = subscriptionInfo.getCommercialId(appId),
                    activeSlots = subscriptionInfo.getActiveSlots(appId),
                    slots = subscriptionInfo.getSlots(appId),
                    countable = subscriptionInfo.getCountable(appId),
                    deviceCount = subscriptionInfo.getDeviceCount(appId),
                    remainingDays = subscriptionInfo.getRemainingDays(appId),
                    validityDays = subscriptionInfo.getValidityDays(appId),
                    expiryDate = subscriptionInfo.getExpiryDate(appId),
                    endDate = subscriptionInfo.getEndDate(appId),
                    lastUpdate = subscriptionInfo.getLastUpdate(appId),
                    appParams = AppParams(level = subscriptionInfo.getLevel(appId)),
                    metadata = Metadata(
                        billingCycle = subscriptionInfo.getBillingCycle(appId),
                        billingDate = subscriptionInfo.getBillingDate(appId),
                        autoRenew = subscriptionInfo.isAutoRenew(appId)
                    ),
                    features = subscriptionInfo.getFeatures(appId)
                )
            }
        }
    }
}
