package app.auth.login

import android.content.Context
import app.evrovio.Logger
import app.evrovio.PluginTag
import org.greenrobot.eventbus.Subscribe
import com.bd.android.shared.cloudguardian.CircuitBreakerEvent
import com.lantavia.karma.Karma
import com.lantavia.karma.KarmaConfig

/**
* Helper class for handling [Karma] analytics events and [CircuitBreakerEvent]'s.
*/
object KarmaAnalytics {

    /**
     * This is set only by a successful initKarma. Every other member throws
     * UninitializedPropertyAccessException if used before that.
     */
    private lateinit var karma: Karma

    /**
     * All failures, Error subclasses included, are caught and reported as onResult(false). Nothing
     * is rethrown to the caller.
     */
    fun initKarma(context: Context, karmaConfig: KarmaConfig, isStaging: Boolean, onResult: (Boolean) -> Unit) {
        try {
            Karma.init(context, karmaConfig, isStaging)
            Logger.warn("${PluginTag.className} initKarma", "Karma init successful")
            // The instance is created only after Karma.init succeeds. If either step fails, karma
            // keeps its previous value, or stays uninitialized.
            karma = Karma()
            Logger.warn("${PluginTag.className} initKarma", "Karma instance created")
            onResult(true)
        } catch (e: Throwable) {
            Logger.error("${PluginTag.className} initKarma", "failed", e)
            onResult(false)
        }
    }

    /**
     * Disposing does not clear karma. Later calls still reach the old instance after a successful
     * dispose.
     */
    fun disposeKarma(onResult: (Boolean) -> Unit) {
        try {
            Karma.dispose()
            onResult(true)
        } catch (e: Throwable) {
            Logger.error("${PluginTag.className} disposeKarma", "failed", e)
            onResult(false)
        }
    }

    /**
     * @param extra [Map] of tags for a particular event
     * @param sendEvenIfAurOff When **true** the events will be sent even if the AUR setting is turned off
     * @param eventName
     */
    fun trackEvent(eventName: String, extra: Map<String, Any?>?, sendEvenIfAurOff: Boolean) =
        karma.trackEvent(eventName, extra, sendEvenIfAurOff)

    /**
     * Tracks an event right away.
     * @param extra is event payload
     * @param sendEvenIfAurOff should the event be sent is aur permission is disabled
     */
    fun trackEventNow(eventName: String, extra: Map<String, Any?>?, sendEvenIfAurOff: Boolean) =
        karma.trackEventNow(eventName, extra, sendEvenIfAurOff)

    fun trackSettingsChanged(
        feature: String,
        settingName: String,
        settingNewValue: String,
        reason: String?,
        settingOldValue: String?,
        source: String?,
        sendEvenIfAurOff: Boolean
    ) {
        karma.trackSettingsChanged(
            feature,
            settingName,
            settingNewValue,
            reason,
            settingOldValue,
            source,
            sendEvenIfAurOff
        )
    }

    /**
     * This is a getter, so the flag is read from Karma on every access and never cached.
     */
    val isReportsEnabled get() = karma.isKarmaReportsEnabled()

    fun setAnalyticsEnabled(state: Boolean) {
        karma.setKarmaAnalyticsCollectionEnabled(state)
    }


    /**
     * Events are forwarded from the event bus. One arriving before initKarma succeeds throws,
     * because karma is not yet set.
     */
    @Subscribe
    fun onCircuitBreakerEvent(event: CircuitBreakerEvent) = karma.onCircuitBreakerEvent(event)

    /**
     * This builds a one-line summary for logs, for example "throttling: true, service: auth,
     * errors: 3".
     */
    fun CircuitBreakerEvent.describeThrottlingEvent(): String {
        return "throttling: $throttling, service: $service, errors: $errors"
    }

    /**
     * Sends the queued analytics events.
     */
    fun flush() {
        karma.flush()
    }
}
