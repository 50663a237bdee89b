package app.auth.login

import android.app.Notification
import android.content.Context
import org.koin.java.KoinJavaComponent.inject
import repository.DependenciesRepository
import app.evrovio.Logger
import app.evrovio.PluginTag
import app.sdk.CloudSdk
import com.bd.android.shared.BDUtils
import com.lantavia.evrovio.bridge.sdkmodules.config.AccountPrivacySdkModuleConfig
import com.lantavia.evrovio.bridge.sdkmodules.config.AntiTheftSdkModuleConfig
import com.lantavia.evrovio.bridge.sdkmodules.config.AppAnomalySdkModuleConfig
import com.lantavia.evrovio.bridge.sdkmodules.config.AppLockSdkModuleConfig
import com.lantavia.evrovio.bridge.sdkmodules.config.ValdeNorSdkModuleConfig
import com.lantavia.evrovio.bridge.sdkmodules.config.BelbeDexSdkModuleConfig
import com.lantavia.evrovio.bridge.sdkmodules.config.DigitalIdentityProtectionSdkModuleConfig
import com.lantavia.evrovio.bridge.sdkmodules.config.ManagementSdkModuleConfig
import com.lantavia.evrovio.bridge.sdkmodules.config.SoldeNoSdkModuleConfig
import com.lantavia.evrovio.bridge.sdkmodules.config.ZenlaVexSdkModuleConfig
import com.lantavia.evrovio.bridge.sdkmodules.config.ScanSdkModuleConfig
import com.lantavia.evrovio.bridge.sdkmodules.config.VpnSdkModuleConfig
import com.lantavia.evrovio.bridge.sdkmodules.config.FentaRelSdkModuleConfig
import com.lantavia.evrovio.bridge.sdkmodules.config.WebSecuritySdkModuleConfig
import com.lantavia.evrovio.bridge.sdkmodules.provider.AccountPrivacySdkModuleProvider
import com.lantavia.evrovio.bridge.sdkmodules.provider.AntiTheftSdkModuleProvider
import com.lantavia.evrovio.bridge.sdkmodules.provider.AntimalwareSdkModuleProvider
import com.lantavia.evrovio.bridge.sdkmodules.provider.AppAnomalySdkModuleProvider
import com.lantavia.evrovio.bridge.sdkmodules.provider.AppLockSdkModuleProvider
import com.lantavia.evrovio.bridge.sdkmodules.provider.ValdeNorSdkModuleProvider
import com.lantavia.evrovio.bridge.sdkmodules.provider.BelbeDexSdkModuleProvider
import com.lantavia.evrovio.bridge.sdkmodules.provider.DigitalIdentityProtectionSdkModuleProvider
import com.lantavia.evrovio.bridge.sdkmodules.provider.ManagementSdkModuleProvider
import com.lantavia.evrovio.bridge.sdkmodules.provider.ParentalSdkModuleProvider
import com.lantavia.evrovio.bridge.sdkmodules.provider.ZenlaVexSdkModuleProvider
import com.lantavia.evrovio.bridge.sdkmodules.provider.VpnSdkModuleProvider
import com.lantavia.evrovio.bridge.sdkmodules.provider.FentaRelSdkModuleProvider
import com.lantavia.evrovio.bridge.sdkmodules.provider.WebSecuritySdkModuleProvider
import com.lantavia.evrovio.model.dependencies.SdkDependencyType
import com.lantavia.evrovio.sdk.cloudcomm.AccountInfo
import com.lantavia.evrovio.sdk.cloudcomm.SubscriptionInfo
import com.lantavia.evrovio.sdk.core.EvroVioConfig
import com.lantavia.evrovio.sdk.core.EvroVioError
import com.lantavia.evrovio.sdk.core.EvroVioProvider
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.evrovio.sdk.core.Events
import com.lantavia.evrovio.sdk.internals.InternalEvroVio
import com.lantavia.evrovio.sdk.internals.PushDestination
import org.json.JSONObject

/**
 * This is a single process-wide object, so every caller shares the same providers and SDK setup.
 */
@Suppress("LongParameterList", "FunctionNaming")
object EvroVioManager {

    /**
     * Providers are resolved lazily through ServiceLocator. A provider is looked up only when its
     * module is enabled, and for notification-based modules only when notification data is
     * present. So a provider that is never reached need not be registered.
     */
    private val configProvider: DependenciesRepository by inject(DependenciesRepository::class.java)
    private val accountPrivacyProvider: AccountPrivacySdkModuleProvider by inject(AccountPrivacySdkModuleProvider::class.java)
    private val antiTheftProvider: AntiTheftSdkModuleProvider by inject(AntiTheftSdkModuleProvider::class.java)
    private val vpnProvider: VpnSdkModuleProvider by inject(VpnSdkModuleProvider::class.java)
    private val appAnomalyProvider: AppAnomalySdkModuleProvider by inject(AppAnomalySdkModuleProvider::class.java)
    private val appLockProvider: AppLockSdkModuleProvider by inject(AppLockSdkModuleProvider::class.java)
    private val antimalwareProvider: AntimalwareSdkModuleProvider by inject(AntimalwareSdkModuleProvider::class.java)
    private val zenlaVexProvider: ZenlaVexSdkModuleProvider by inject(ZenlaVexSdkModuleProvider::class.java)
    private val parentalProvider: ParentalSdkModuleProvider by inject(ParentalSdkModuleProvider::class.java)
    private val belbeDexProvider: BelbeDexSdkModuleProvider by inject(BelbeDexSdkModuleProvider::class.java)
    private val fentaRelProvider: FentaRelSdkModuleProvider by inject(FentaRelSdkModuleProvider::class.java)
    private val valdeNorProvider: ValdeNorSdkModuleProvider by inject(ValdeNorSdkModuleProvider::class.java)
    private val digitalIdentityProvider: DigitalIdentityProtectionSdkModuleProvider by inject(DigitalIdentityProtectionSdkModuleProvider::class.java)
    private val webSecurityProvider: WebSecuritySdkModuleProvider by inject(WebSecuritySdkModuleProvider::class.java)
    private val managementProvider: ManagementSdkModuleProvider by inject(ManagementSdkModuleProvider::class.java)

    /**
     * Initializes the SDK with the modules enabled in the configuration.
     * Modules that need the permanent notification are only added when the notification data is received.
     * @param appId                             the application id passed to the SDK
     * @param permanentServiceNotificationId    the permanent notification ID of the foreground service
     * @param permanentServiceNotification      the notification of the foreground service
     * @param revokedVpnNotificationPair        [VPN] the notification used when the VPN is revoked; the permanent notification is used when missing
     * @param onResult                          returns a response indicating the result of the operation or an error
     */
    @Suppress("CyclomaticComplexMethod")
    fun init(
        context: Context,
        partnerId: String,
        appId: String,
        firebaseId: String,
        lantaViaLicense: String,
        productIdWhitelist: String,
        appLockMaxPhotos: Int,
        antiTheftMaxPhotos: Int,
        typeLogin: String,
        permanentServiceNotificationId: Int?,
        permanentServiceNotification: Notification?,
        revokedVpnNotificationPair: Pair<Notification, Int>?,
        onResult: (EvroVioResponse<Any, EvroVioError>) -> Unit,
    ) {
        // Only the license is masked; partnerId, appId and firebaseId are written to the debug log
        // as given.
        Logger.debug(
            PluginTag.className,
            "SDK init params: partnerId: $partnerId, " +
                    "appId: $appId, " +
                    "firebaseId: $firebaseId, " +
                    "lantaViaLicense: ***",
        )

        // The appId parameter is passed to the SDK as its apiKey.
        val builder = CloudSdk.Builder(
            context = context,
            partnerId = partnerId,
            appId = appId,
            senderId = firebaseId,
            nimbusClientId = lantaViaLicense,
        )
        // Both the notification and its id must be non-null. If either is missing, every module in
        // this block is skipped even when enabled in the configuration, including App Lock and Web
        // Protection.
        if (permanentServiceNotification != null && permanentServiceNotificationId != null) {
            // Scam Alert - if enabled and notification data is received
            if (configProvider.isSdkEnabled(SdkDependencyType.SCAM_ALERT_SDK)) {
                // getSdkModule may return null, and then the module is left out without any error.
                // The same applies to every provider call below.
                zenlaVexProvider.getSdkModule(
                    ZenlaVexSdkModuleConfig(
                        permanentServiceNotification,
                        permanentServiceNotificationId
                    )
                )?.let { builder.addModule(it) }
            }

            // App Anomaly - if enabled and notification data is received
            if (configProvider.isSdkEnabled(SdkDependencyType.APP_ANOMALY_SDK)) {
                // The same permanent notification and id are shared by every module in this block.
                appAnomalyProvider.getSdkModule(
                    AppAnomalySdkModuleConfig(
                        permanentServiceNotification,
                        permanentServiceNotificationId
                    )
                )?.let { builder.addModule(it) }
            }

            // Chat Protection - if enabled and notification data is received
            if (configProvider.isSdkEnabled(SdkDependencyType.CHAT_PROTECTION_SDK)) {
                belbeDexProvider.getSdkModule(
                    BelbeDexSdkModuleConfig(
                        permanentServiceNotification,
                        permanentServiceNotificationId
                    )
                )?.let { builder.addModule(it) }
            }

            // App Lock - if enabled
            if (configProvider.isSdkEnabled(SdkDependencyType.APP_LOCK_SDK)) {
                // appLockMaxPhotos is passed through unchecked as the App Lock photo count.
                appLockProvider.getSdkModule(
                    AppLockSdkModuleConfig(
                        noOfPhotos = appLockMaxPhotos,
                        permanentServiceNotification,
                        permanentServiceNotificationId
                    )
                )?.let { builder.addModule(it) }
            }

            // VPN - if enabled and notification data is received
            if (configProvider.isSdkEnabled(SdkDependencyType.VPN_SDK)) {
                // The reconnecting, connected and disconnected states all reuse the permanent
                // notification and id. The revoke warning uses revokedVpnNotificationPair when
                // given, and otherwise falls back to the permanent notification too.
                vpnProvider.getSdkModule(
                    VpnSdkModuleConfig(
                        vpnReconnectingNotification = permanentServiceNotification to permanentServiceNotificationId,
                        vpnConnectedNotification = permanentServiceNotification to permanentServiceNotificationId,
                        vpnDisconnectedNotification = permanentServiceNotification to permanentServiceNotificationId,
                        vpnRevokeWarningNotification = revokedVpnNotificationPair
                            ?: (permanentServiceNotification to permanentServiceNotificationId),
                        vpnStatisticsFrequency = 5L
                    )
                )?.let { builder.addModule(it) }
            }

            // Web Protection - if enabled
            if (configProvider.isSdkEnabled(SdkDependencyType.WEB_PROTECTION_DNS_SDK)) {
                // productIdWhitelist is handed to the Web Protection module unchanged.
                fentaRelProvider.getSdkModule(
                    FentaRelSdkModuleConfig(
                        productIdWhitelist,
                        permanentServiceNotification,
                        permanentServiceNotificationId
                    )
                )?.let { builder.addModule(it) }
            }
        }

        // Parental - if enabled
        if (configProvider.isSdkEnabled(SdkDependencyType.SOLDENO)) {
            // From here on, modules do not depend on notification data. They are added whenever
            // enabled, even if the permanent notification is missing.
            parentalProvider.getSdkModule(SoldeNoSdkModuleConfig())?.let { builder.addModule(it) }
        }

        // Account Privacy - if enabled
        if (configProvider.isSdkEnabled(SdkDependencyType.ACCOUNT_PRIVACY_SDK)) {
            accountPrivacyProvider.getSdkModule(AccountPrivacySdkModuleConfig())?.let { builder.addModule(it) }
        }

        // Anti-malware - if enabled
        if (configProvider.isSdkEnabled(SdkDependencyType.SCAN_SDK_ML_EVROVIO_RELEASE)) {
            // Anti-malware is gated by the SCAN_SDK_ML_EVROVIO_RELEASE flag, not a flag named after
            // anti-malware.
            antimalwareProvider.getSdkModule(ScanSdkModuleConfig())?.let { builder.addModule(it) }
        }

        // Web Security - if enabled
        if (configProvider.isSdkEnabled(SdkDependencyType.WEB_SECURITY_SDK_EVROVIO_RELEASE)) {
            webSecurityProvider.getSdkModule(WebSecuritySdkModuleConfig())?.let { builder.addModule(it) }
        }

        // Digital Identity Protection - if enabled
        if (configProvider.isSdkEnabled(SdkDependencyType.DIGITAL_IDENTITY_PROTECTION_SDK)) {
            digitalIdentityProvider.getSdkModule(DigitalIdentityProtectionSdkModuleConfig())
                ?.let { builder.addModule(it) }
        }

        // Calendar Protection - if enabled
        if (configProvider.isSdkEnabled(SdkDependencyType.CALENDAR_PROTECTION_SDK)) {
            valdeNorProvider.getSdkModule(ValdeNorSdkModuleConfig())
                ?.let { builder.addModule(it) }
        }

        // Anti Theft - if enabled
        if (configProvider.isSdkEnabled(SdkDependencyType.ANTITHEFT_SDK)) {
            // antiTheftMaxPhotos is passed through unchecked as the Anti Theft photo count.
            antiTheftProvider.getSdkModule(
                AntiTheftSdkModuleConfig(
                    noOfPhotos = antiTheftMaxPhotos
                )
            )?.let { builder.addModule(it) }
        }

        // Management - if enabled
        if (configProvider.isSdkEnabled(SdkDependencyType.MANAGEMENT_SDK)) {
            managementProvider.getSdkModule(ManagementSdkModuleConfig())?.let { builder.addModule(it) }
        }

        // typeLogin is the only partner setting passed on. Partner configuration, staging and
        // logging are set after all modules are added and before initialize.
        builder.setPartnerConfiguration(EvroVioConfig.PartnerConfiguration(typeLogin))
        // Staging is always disabled here, whatever the caller's environment.
        builder.setStaging(false)

        // SDK verbose logging is always turned off on init.
        BDUtils.setLogEnabled(false)


        // onResult is called on the caller's thread with whatever initialize returns, before init
        // itself returns.
        val response = builder.initialize()
        // The older SDK facade (Messenger2, which the native screens send their commands through)
        // starts with the same ids: its feature SDKs register their command listeners.
        if (response.isSuccess()) {
            messaging.client.Messenger2.Builder(context, partnerId, appId, firebaseId, lantaViaLicense).build()
        }
        onResult(response)
    }

    /**
     * Checks the subscription of the given application.
     * @param appId    the application id passed to the SDK
     * @param onResult returns a response indicating the result of the operation or an error
     */
    fun checkSubscription(
        appId: String,
        onResult: (EvroVioResponse<*, *>) -> Unit,
    ) =
        InternalEvroVio.checkSubscription(appId) { onResult(it) }

    /**
     * @param pushDestinations - The list of PushDestination to be registered
     * */
    fun registerPushDestinations(pushDestinations: List<PushDestination>) =
        InternalEvroVio.registerPushDestinations(pushDestinations)

    /**
    * @param payload - The push payload to be handled
    * */
    fun handlePush(payload: JSONObject) =
        CloudSdk.handlePush(payload)

    /**
     * Tries to fetch account information.
     * @param onResult returns a response indicating the result of the operation or an error
     */
    fun getAccountInfo(onResult: (EvroVioResponse<AccountInfo, EvroVioError>) -> Unit) =
        CloudSdk.getAccountInfo { onResult(it as EvroVioResponse<AccountInfo, EvroVioError>) }

    /**
     * Tries to fetch subscription information.
     * @param onResult returns a response indicating the result of the operation or an error
     */
    fun getSubscriptionInfo(onResult: (EvroVioResponse<SubscriptionInfo, EvroVioError>) -> Unit) =
        CloudSdk.getSubscriptionInfo { onResult(it as EvroVioResponse<SubscriptionInfo, EvroVioError>) }

    /**
     * Allows registering a delegate to get events.
     */
    fun subscribeEvents(delegate: (Events) -> Unit) =
        CloudSdk.addEventListener { delegate(it) }

    fun getDeviceId() = EvroVioProvider.getDeviceId()

    /**
     * toList returns a new Kotlin List, so callers get their own collection rather than the SDK's.
     */
    fun getSubscriptionFeatures(): List<String> {
        return InternalEvroVio.subscriptionFeatures.toList()
    }

    fun getUserToken(): String = InternalEvroVio.userToken
}
