/*
 * Routes SDK events to app-supplied listeners and turns EventBus credential failures into SDK
 * events. dispatch logs each event and passes it to the primary listener, then to the fallback
 * listener, skipping whichever is null. setListener installs the primary listener and enables
 * logging. register and unregister attach and detach the subscription, account and app
 * subscription observers together with this object's EventBus subscription, so the two calls
 * should be paired. handlePayload passes raw JSON to FeatureResetHandler.
 */
package app.events2

import app.attrs.AppServices
import com.bd.android.shared.logging.FileLogging
import com.lantavia.evrovio.sdk.cloudcomm.ACCOUNT
import com.lantavia.evrovio.sdk.cloudcomm.AccountApi
import com.lantavia.evrovio.sdk.cloudcomm.SubscriptionApi
import com.lantavia.evrovio.sdk.cloudcomm.WrongCredentialsReason
import com.lantavia.evrovio.sdk.core.Events
import com.lantavia.evrovio.sdk.core.FeaturesManager
import app.evrovio.logging.EvroVioLogger
import app.evrovio.logging.LogSettings
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

object EventDispatcher {

    private var listener: ((Events) -> Unit)? = null
    private var fallbackListener: ((Events) -> Unit)? = null

    fun handlePayload(payload: JSONObject) {
        FeatureResetHandler.handleEvent(payload)
    }

    fun dispatch(event: Events) {
        EvroVioLogger.logVerbose("Sending event..." + event)

        // Only setListener turns LogSettings on here, so before a listener is set, every dispatch
        // writes this message.
        if (!LogSettings.isEnabled) {
            FileLogging.logToFile("There is no listener registered for event. Nobody will receive it.")
        }

        FileLogging.logToFile("Sending event: ${event.javaClass.simpleName}")
        // Listeners run synchronously on the caller's thread, primary first.
        listener?.invoke(event)
        fallbackListener?.invoke(event)
    }

    fun setListener(delegate: ((Events) -> Unit)) {
        this.listener = delegate
        LogSettings.setEnabled(true)
    }

    internal fun register() {
        SubscriptionApi.registerSubscriptionStatusObserver()
        AccountApi.registerAccountInfoObserver()
        // The app's own subscription layer follows the check too: it grants the scanner's licence.
        AppServices.getSubscriptions().ensureListener()
        // The check keeps repeated register calls from subscribing twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    internal fun unregister() {
        SubscriptionApi.unregisterSubscriptionStatusObserver()
        AccountApi.unregisterAccountInfoObserver()
        AppServices.getSubscriptions().removeListener()
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onInvalidCredentials(event: com.bd.android.shared.eventbus.Events.InvalidCredentials) {
        EvroVioLogger.logVerbose("Sending Invalid Credentials event...")

        // Features are cleared before dispatch, so listeners already see an empty feature set.
        FeaturesManager.clearFeatures()

        // Any reason string not listed, such as "EXPIRED", gives a null reason that is still
        // dispatched.
        val reason = when (event.reason) {
            "LOGOUT" -> WrongCredentialsReason.LOGOUT
            "EULA_BROKEN" -> WrongCredentialsReason.EULA_BROKEN
            "INVALIDATE_MANY" -> WrongCredentialsReason.INVALIDATE_MANY
            "DEVICE_REMOVED" -> WrongCredentialsReason.DEVICE_REMOVED
            "MEMBER_LEFT_GROUP" -> WrongCredentialsReason.MEMBER_LEFT_GROUP
            "MEMBER_REMOVED" -> WrongCredentialsReason.MEMBER_REMOVED
            "ACCOUNT_DELETED" -> WrongCredentialsReason.ACCOUNT_DELETED
            else -> null
        }
        dispatch(ACCOUNT.EVT_WRONG_CREDENTIALS(reason))
    }

}
