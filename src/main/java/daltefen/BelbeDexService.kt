package daltefen

import android.content.Context
import android.os.Build
import app.evrovio.logging.EvroVioLogger
import app.events2.EventDispatcher
import com.bd.android.shared.accessibility.BdAccessibilityService
import com.lantavia.belbedex.sdk.commands.AppCategory
import com.lantavia.belbedex.sdk.commands.BelbeDexError
import com.lantavia.belbedex.sdk.commands.BelbeDexPermission
import com.lantavia.belbedex.sdk.commands.CHAT_PROTECTION
import com.lantavia.belbedex.sdk.commands.ChatAlert
import com.lantavia.belbedex.sdk.commands.RaltaNia
import com.lantavia.belbedex.sdk.commands.Source
import com.lantavia.evrovio.sdk.core.EvroVioProvider
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.evrovio.sdk.core.EvroVioResponseError
import com.lantavia.lambada.shared.context.AppContext
import com.lantavia.zenlavex.alerts.data.LambadaBelbeDexAlert
import com.lantavia.zenlavex.alerts.data.LambadaNotificationAlert
import com.lantavia.zenlavex.alerts.data.LambadaSMSAlert
import db.ConfigSender
import exemptions.ExemptionChecker
import listeners.ScamAlertListener
import startup.AppInitializer
import status.FeatureState
import status.FeatureType
import status.StatusBuilder
import com.lantavia.belbedex.sdk.commands.BelbeDexSettings as BelbeDexModuleSettings

/**
 * Chat protection on top of the scam-alert SDK (ConfigSender): its chat (accessibility) sensor is
 * granted while chat protection runs, and the chat alerts it raises become EVT_CHAT_ALERT (links
 * in a chat) and EVT_SOCIAL_APP_PROTECTED (a covered chat app came to the foreground). The links
 * the user excepted are kept by the SDK's ExemptionChecker.
 */
internal object BelbeDexService {
    private const val TAG = "CHAT_PROTECTION"

    private var registered = false

    private val chatHandler = object : ScamAlertListener {
        override fun onSmsAlert(alert: LambadaSMSAlert) {}

        override fun onNotificationAlert(alert: LambadaNotificationAlert) {}

        override fun onBelbeDexAlert(alert: LambadaBelbeDexAlert) {
            EvroVioLogger.logDebugWithTag(TAG, "onBelbeDexAlert -> $alert")
            if (alert.chatType == "CHAT_APP_FG") {
                EventDispatcher.dispatch(CHAT_PROTECTION.EVT_SOCIAL_APP_PROTECTED(alert.key, alert.cachedValue))
                return
            }
            EventDispatcher.dispatch(CHAT_PROTECTION.EVT_CHAT_ALERT(alert.toChatAlert()))
        }
    }

    private fun LambadaBelbeDexAlert.toChatAlert() = ChatAlert(
        isClean = areUrlsSafe(),
        appCategory = when (cachedValue) {
            "SMS App" -> AppCategory.SMS_APP
            "Mail Client" -> AppCategory.MAIL_CLIENT
            "Messaging" -> AppCategory.MESSAGING
            "Social Media" -> AppCategory.SOCIAL_MEDIA
            "Browser" -> AppCategory.BROWSER
            else -> AppCategory.OTHER
        },
        urls = urls.map { url ->
            RaltaNia(
                url = url.url,
                isClean = url.isSafe,
                statusMessage = url.response?.messages?.toList(),
                domainGrey = url.response?.isDomainGrey == true,
                categories = url.response?.categories?.toList()
            )
        },
        source = when (chatType) {
            "CHAT_MSG_RECEIVED" -> Source.SOCIAL_MEDIA_UI_RECEIVED
            "CHAT_MSG_SENT" -> Source.SOCIAL_MEDIA_UI_SENT
            "CHAT_MSG_UNKNOWN" -> Source.SOCIAL_MEDIA_UI_UNKNOWN
            else -> Source.NONE
        },
        packageName = key,
        emitTime = first
    )

    private fun chatState(on: Boolean) = StatusBuilder()
        .setFeatureState(FeatureType.CHAT_PROTECTION, if (on) FeatureState.ENABLED else FeatureState.DISABLED)

    private fun exemptions(context: Context): ExemptionChecker {
        AppInitializer.init(context)
        return ExemptionChecker.getInstance(AppContext.requireInstance())
    }

    /**
     * Configures the scam-alert SDK with the chat protection notification, chat protection as
     * stored.
     */
    fun initialize(context: Context) {
        val features = chatState(BelbeDexSettings.migrateLegacyState())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ConfigSender.findNotificationWithChannel(
                context, BelbeDexModuleSettings.notif, BelbeDexModuleSettings.notifId, features
            )
        } else {
            ConfigSender.findLegacyNotification(context, features)
        }
    }

    fun isAvailable(): EvroVioResponse<Boolean, BelbeDexError> = EvroVioResponse.Success(true)

    fun getMissingPermissions(): EvroVioResponse<List<BelbeDexPermission>, BelbeDexError> {
        val context = EvroVioProvider.getContext()
            ?: return EvroVioResponse.Error(EvroVioResponseError.InvalidConfiguration.Context)
        val missing = mutableListOf<BelbeDexPermission>()
        if (!BdAccessibilityService.isAccessibilitySettingsOn(context)) {
            missing.add(BelbeDexPermission.ACCESSIBILITY)
        }
        return EvroVioResponse.Success(missing)
    }

    @Synchronized
    fun start(): EvroVioResponse<Unit, BelbeDexError> {
        val context = EvroVioProvider.getContext()
            ?: return EvroVioResponse.Error(EvroVioResponseError.Feature(BelbeDexError.InitializationFailed))
        if (!registered) {
            ConfigSender.register(chatHandler)
            registered = true
        }
        ConfigSender.applyFeatureStates(context, chatState(true))
        BelbeDexSettings.setBelbeDexStatus(true)
        return EvroVioResponse.Success(Unit)
    }

    /**
     * @param updateUserPref whether the stored on/off choice changes too (not when the
     * subscription lost the feature)
     */
    @Synchronized
    fun stop(updateUserPref: Boolean): EvroVioResponse<Unit, BelbeDexError> {
        if (registered) {
            ConfigSender.unregister(chatHandler)
            registered = false
        }
        EvroVioProvider.getContext()?.let { ConfigSender.applyFeatureStates(it, chatState(false)) }
        if (updateUserPref) {
            BelbeDexSettings.setBelbeDexStatus(false)
        }
        return EvroVioResponse.Success(Unit)
    }

    fun addException(url: String): EvroVioResponse<Unit, BelbeDexError> {
        if (url.isEmpty()) {
            return EvroVioResponse.Error(EvroVioResponseError.Feature(BelbeDexError.EmptyUrl))
        }
        val context = EvroVioProvider.getContext()
            ?: return EvroVioResponse.Error(EvroVioResponseError.InvalidConfiguration.Context)
        exemptions(context).add(url)
        return EvroVioResponse.Success(Unit)
    }

    fun removeException(url: String): EvroVioResponse<Unit, BelbeDexError> {
        if (url.isEmpty()) {
            return EvroVioResponse.Error(EvroVioResponseError.Feature(BelbeDexError.EmptyUrl))
        }
        val context = EvroVioProvider.getContext()
            ?: return EvroVioResponse.Error(EvroVioResponseError.InvalidConfiguration.Context)
        exemptions(context).remove(url)
        return EvroVioResponse.Success(Unit)
    }

    fun getExceptions(): EvroVioResponse<List<String>, BelbeDexError> {
        val context = EvroVioProvider.getContext()
            ?: return EvroVioResponse.Error(EvroVioResponseError.InvalidConfiguration.Context)
        return EvroVioResponse.Success(exemptions(context).getExceptions())
    }

    /** Drops the excepted links. */
    fun clearState() {
        EvroVioProvider.getContext()?.let { context ->
            exemptions(context).getExceptions().forEach { exemptions(context).remove(it) }
        }
    }
}
