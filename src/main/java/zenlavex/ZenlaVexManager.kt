/*
 * Bridges alerts from ConfigSender to the app. registerAlerts hands ConfigSender a listener that
 * turns each notification or SMS alert into the app's alert model. The listener reports the
 * alert's unsafe URLs as scam threats on an IO coroutine, then dispatches the converted alert
 * through EventDispatcher. The registered flag guards both registration and removal, so repeated
 * calls do nothing, but it is plain object state with no locking. Exceptions sent to the fallback
 * listener are printed, logged and forwarded to the crash reporter when one is configured.
 */
package zenlavex

import android.content.Context
import android.os.Build

import com.lantavia.evrovio.sdk.core.EvroVioProvider
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.zenlavex.alerts.data.LambadaBelbeDexAlert
import com.lantavia.zenlavex.alerts.data.LambadaNotificationAlert
import com.lantavia.zenlavex.alerts.data.LambadaSMSAlert
import com.lantavia.zenlavex.alerts.data.urls.LambadaUrl
import com.lantavia.zenlavex.sdk.commands.AppCategory
import com.lantavia.zenlavex.sdk.commands.NotificationAlert
import com.lantavia.zenlavex.sdk.commands.SCAM_ALERT
import com.lantavia.zenlavex.sdk.commands.SMSAlert
import com.lantavia.zenlavex.sdk.commands.SMSType
import com.lantavia.zenlavex.sdk.commands.ZenlaVexError
import com.lantavia.zenlavex.sdk.commands.ZenlaVexSettings
import com.lantavia.zenlavex.sdk.commands.RaltaNia

import app.events2.EventDispatcher

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import listeners.ScamAlertListener

import app.evrovio.logging.EvroVioLogger

import db.ConfigSender

import status.FeatureState
import status.FeatureType
import status.StatusBuilder

import threat.report.Threat
import threat.report.ThreatBuilder
import threat.report.ThreatReporter

internal object ZenlaVexManager {
    private const val TAG = "SCAM_ALERT"
    /**
     * Set only after registerAlerts has called ConfigSender and cleared only after
     * unregisterAlerts has; it tells whether zenlaVexHandler is currently registered.
     */
    private var registered = false

    private val zenlaVexHandler = object : ScamAlertListener {
        override fun onNotificationAlert(alert: LambadaNotificationAlert) {
            EvroVioLogger.logDebugWithTag(
                TAG,
                "onNotificationAlert -> data: $alert"
            )
            val notificationAlert = alert.toNotificationAlert()

            // The alert-level isClean comes from areUrlsSafe on the raw alert, while each URL is
            // checked again below, so only unsafe URLs become threats.
            if (!notificationAlert.isClean) {
                val threats = mutableListOf<Threat>()
                // Clean URLs are skipped, so an alert with one safe and one unsafe URL yields one
                // threat.
                notificationAlert.urls.forEach { url ->
                    if (url.isClean) return@forEach
                    val threatType = pickThreatType(url.statusMessage)
                    val threat = ThreatBuilder(
                        objectType = "notification",
                        threatObject = url.url,
                        threatName = threatType,
                        threatType = "scam",
                    ).withThreatSubtype("notification").getThreat()

                    threats.add(threat)
                }

                // Reporting runs in a new IO scope that nothing holds or cancels, so the handler
                // does not wait and the dispatch below happens whatever the report's outcome.
                CoroutineScope(Dispatchers.IO).launch {
                    when (val response = ThreatReporter.reportThreats(threats)) {
                        is EvroVioResponse.Success<*> -> EvroVioLogger.logDebugWithTag(
                            TAG,
                            "onNotificationAlert -> reportMalware with success: ${response.response}",
                        )

                        is EvroVioResponse.Error<*> -> EvroVioLogger.logErrorWithTag(
                            TAG,
                            "onNotificationAlert -> reportMalware with error: ${response.error}"
                        )

                    }
                }
            }

            // Dispatched for every alert, clean or not, so subscribers also receive safe
            // notifications.
            EventDispatcher.dispatch(
                SCAM_ALERT.EVT_ON_NOTIFICATION_ALERT(alert = notificationAlert)
            )
        }

        // Mirrors onNotificationAlert, using "sms" as both object type and subtype.
        override fun onSmsAlert(alert: LambadaSMSAlert) {
            EvroVioLogger.logDebugWithTag(
                TAG,
                "onSmsAlert -> data: $alert"
            )
            val smsData = alert.toSmsAlert()

            if (!smsData.isClean) {
                val threats = mutableListOf<Threat>()
                smsData.urls.forEach { url ->
                    if (url.isClean) return@forEach
                    val threatType = pickThreatType(url.statusMessage)
                    val threat = ThreatBuilder(
                        objectType = "sms",
                        threatObject = url.url,
                        threatName = threatType,
                        threatType = "scam",
                    ).withThreatSubtype("sms").getThreat()

                    threats.add(threat)
                }

                CoroutineScope(Dispatchers.IO).launch {
                    when (val response = ThreatReporter.reportThreats(threats)) {
                        is EvroVioResponse.Success<*> -> EvroVioLogger.logDebugWithTag(
                            TAG,
                            "onSmsAlert -> reportMalware with success: ${response.response}",
                        )

                        is EvroVioResponse.Error<*> -> EvroVioLogger.logErrorWithTag(
                            TAG,
                            "onSmsAlert -> reportMalware with error: ${response.error}"
                        )
                    }
                }
            }

            EventDispatcher.dispatch(
                SCAM_ALERT.EVT_ON_SMS_ALERT(alert = smsData)
            )
        }

        override fun onBelbeDexAlert(alert: LambadaBelbeDexAlert) {
            // Chat protection alerts are not handled.
        }
    }

    /**
     * Matches labels exactly and case-sensitively; null or any unlisted label, such as "browser"
     * in lowercase, maps to OTHER.
     */
    private fun String?.toAppCategory(): AppCategory = when (this) {
        "SMS App" -> AppCategory.SMS_APP
        "Mail Client" -> AppCategory.MAIL_CLIENT
        "Messaging" -> AppCategory.MESSAGING
        "Social Media" -> AppCategory.SOCIAL_MEDIA
        "Browser" -> AppCategory.BROWSER
        else -> AppCategory.OTHER
    }

    /**
     * Only the exact string SMS_RECEIVED means received; every other value, including unknown
     * ones, becomes SENT.
     */
    private fun String.toSmsType(): SMSType = when (this) {
        "SMS_RECEIVED" -> SMSType.RECEIVED
        else -> SMSType.SENT
    }

    /**
     * The fields do not line up by name: kind becomes id, sender becomes bigText, priority becomes
     * flags, and cachedValue supplies the app category.
     */
    private fun LambadaNotificationAlert.toNotificationAlert() = NotificationAlert(
        packageName = key,
        isClean = areUrlsSafe(),
        appCategory = cachedValue.toAppCategory(),
        id = kind,
        title = title,
        text = text,
        bigText = sender,
        subText = subtext,
        emitTime = postTime,
        flags = priority,
        urls = urls.toUrlAlerts()
    )

    /**
     * A null clusteringResponse.messages gives an empty list; first supplies emitTime and
     * isVerified supplies isRCS.
     */
    private fun LambadaSMSAlert.toSmsAlert() = SMSAlert(
        packageName = key,
        smsBody = body,
        smsAddress = address,
        appCategory = cachedValue.toAppCategory(),
        isClean = areUrlsSafe(),
        emitTime = first,
        smsType = smsType.toSmsType(),
        simSlot = simSlot,
        urls = urls.toUrlAlerts(),
        isDetectedBySMSClustering = isClustered,
        smsClusteringResponse = clusteringResponse.messages?.toList() ?: mutableListOf(),
        isRCS = isVerified,
    )

    /**
     * A missing response leaves statusMessage and categories null and sets domainGrey to false,
     * because null == true is false. The list follows the set's iteration order.
     */
    private fun Set<LambadaUrl>.toUrlAlerts(): List<RaltaNia> = map { lambadaUrl ->
        RaltaNia(
            url = lambadaUrl.url,
            isClean = lambadaUrl.isSafe,
            statusMessage = lambadaUrl.response?.messages?.toList(),
            domainGrey = lambadaUrl.response?.isDomainGrey == true,
            categories = lambadaUrl.response?.categories?.toList()
        )
    }

    /**
     * Reached through ConfigSender's fallback listener; the null-checked chain skips crash
     * reporting when no config or reporter is set.
     */
    private fun reportException(exception: Exception) {
        exception.printStackTrace()

        EvroVioLogger.logErrorWithTag(
            TAG,
            "Scam alert Exception from zenlavexSDK: $exception"
        )

        EvroVioProvider.config?.crashReporter?.report(exception)
    }

    /**
     * Builds a fresh status on each call from the scan settings read at that moment;
     * hasNotificationChannel builds one per lookup.
     */
    fun buildFeatureState(): StatusBuilder = StatusBuilder()
        .setFeatureState(
            FeatureType.SMS_PROTECTION,
            if (ZenlaVexSettings2.getSmsScanStatus())
                FeatureState.ENABLED
            else FeatureState.DISABLED
        )
        .setFeatureState(
            FeatureType.NOTIFICATION_PROTECTION,
            if (ZenlaVexSettings2.getNotificationScanStatus())
                FeatureState.ENABLED
            else FeatureState.DISABLED
        )

    /**
     * Picks by priority, not by position in the input: ["pua", "phishing"] returns "phishing"
     * because phishing comes earlier in orderedThreats. If no known type appears, as in
     * ["suspicious"], the first message is returned; null or empty input gives an empty string.
     */
    fun pickThreatType(statusMessages: List<String>?): String {
        //find threat type is found in the list
        val orderedThreats = listOf(
            "malware",
            "phishing",
            "fraud",
            "untrusted",
            "miner",
            "pua",
        )

        // forEach and let are inline, so the return exits pickThreatType itself and stops at the
        // highest-priority match.
        orderedThreats.forEach { threatType ->
            //if is one of the threat types return that threat type
            statusMessages?.firstOrNull { message ->
                message == threatType
            }?.let {
                return threatType
            }
        }

        // if none of the other threat types is returned, return the first one
        return statusMessages?.firstOrNull() ?: ""
    }

    /**
     * Android O (API 26) and later use the channel-aware lookup with the configured notification
     * and id, while older releases use the legacy lookup; either way the result is true only when
     * a notification is found.
     */
    fun hasNotificationChannel(context: Context) =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationWithChannel = ConfigSender.findNotificationWithChannel(
                context,
                ZenlaVexSettings.notification,
                ZenlaVexSettings.notificationId,
                buildFeatureState()
            )

            notificationWithChannel != null
        } else {
            val legacyNotification =
                ConfigSender.findLegacyNotification(context, buildFeatureState())

            legacyNotification != null
        }

    /**
     * Always wraps true; this function has no error path.
     */
    fun createSuccessResponse(): EvroVioResponse<Boolean, ZenlaVexError> {
        return EvroVioResponse.Success(true)
    }

    /**
     * A second call while registered neither re-registers the handler nor replaces the fallback
     * listener.
     */
    fun registerAlerts() {
        if (!registered) {
            EvroVioLogger.logDebugWithTag(TAG, "registerAlerts")
            // The handler is registered before the fallback listener; unregisterAlerts removes
            // both in the same order.
            ConfigSender.register(zenlaVexHandler)
            ConfigSender.setFallbackListener { exception ->
                reportException(exception = exception)
            }
            registered = true
        }
    }

    /**
     * Does nothing unless registerAlerts has run; passing null as the fallback stops exceptions
     * from reaching reportException.
     */
    fun unregisterAlerts() {
        if (registered) {
            EvroVioLogger.logDebugWithTag(TAG, "unregisterEvents")
            ConfigSender.unregister(zenlaVexHandler)
            ConfigSender.setFallbackListener(null)
            registered = false
        }
    }

}
