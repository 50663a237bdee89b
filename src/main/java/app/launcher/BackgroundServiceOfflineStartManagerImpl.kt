/*
 * Starts a background service without a network sync, through AppLauncher. fetchStatus sends an
 * SDK initialize call through evrovioCommonRepository. refresh sends a Karma init call and then a
 * Karma analytics collection call through karmaRepository. clearData reloads each supported
 * feature's stored settings and saves them back. settingsStoreManager builds every method call,
 * the service intent and the activity class. The MethodChannel.Result callbacks only log, so no
 * result value is read anywhere. refresh catches and logs exceptions, but fetchStatus and
 * clearData let them reach their caller.
 */
package app.launcher

import android.content.Intent
import app.evrovio.Logger
import app.evrovio.PluginTag
import app.evrovio.ScopeOwner
import app.evrovio.plugin.ActivityMethodHandler
import app.evrovio.plugin.LegacyMethodHandler
import app.offline.events.ActivityTracker
import app.offline.events.SettingsStore
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.AccountPrivacySettingsService
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.AntiTheftSettingsService
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.AntimalwareSettingsService
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.AppAnomalySettingsService
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.AppLockSettingsService
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.BelbeDexSettingsService
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.ParentalSettingsService
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.ZenlaVexSettingsService
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.VpnSettingsService
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.FentaRelSettingsService
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Offline start of the background service: initializes the SDK and Karma
 * without a network sync and restores the last saved feature settings.
 */
class BackgroundServiceOfflineStartManagerImpl(
  private val evrovioCommonRepository: ActivityMethodHandler,
  private val settingsStoreManager: SettingsStore,
  private val serviceCoroutineScope: ScopeOwner,
  private val accountPrivacySettingsService: AccountPrivacySettingsService,
  private val antimalwareSettingsService: AntimalwareSettingsService,
  private val appAnomalySettingsService: AppAnomalySettingsService,
  private val vpnSettingsService: VpnSettingsService,
  private val zenlaVexSettingsService: ZenlaVexSettingsService,
  private val belbeDexSettingsService: BelbeDexSettingsService,
  private val fentaRelSettingsService: FentaRelSettingsService,
  private val antiTheftSettingsService: AntiTheftSettingsService,
  private val appLockSettingsService: AppLockSettingsService,
  private val parentalSettingsService: ParentalSettingsService,
  private val karmaRepository: LegacyMethodHandler
) : AppLauncher {

  /** Initializes Karma analytics collection, logging any failure. */
  private fun initKarmaAnalytics() {
    // The try covers both building the call and dispatching it, so an exception from either is
    // logged and swallowed, and refresh still returns normally.
    try {
      // A new call object is built on each invocation, so nothing is cached between runs.
      val initKarmaAnalyticsCollectionCall =
        settingsStoreManager.createKarmaAnalyticsCollectionCall()
      // A false return means the handler did not take the call. That is a separate path from the
      // error callback, and both only log.
      if (!karmaRepository.handleMethodCall(
          initKarmaAnalyticsCollectionCall,
          object : MethodChannel.Result {
            // The result value is ignored; reaching this callback is only recorded in the debug
            // log.
            override fun success(result: Any?) {
              Logger.debug(
                PluginTag.getClassName(),
                "Offline - Karma Analytics Collection Initialization successful"
              )
            }

            // errorMessage and errorDetails may be null, and string templates print them as
            // "null".
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
              Logger.error(
                PluginTag.getClassName(),
                "Offline - Karma Analytics Collection Initialization error code: $errorCode, message: $errorMessage, details: $errorDetails"
              )
            }

            // Left empty, so a not-implemented response leaves no log line at all.
            override fun notImplemented() {}
          },
          false
        )
      ) {
        // The message names the method string of the call, which is the only detail available when
        // the call was not handled.
        Logger.error(
          PluginTag.getClassName(),
          "Offline - Karma Analytics Collection Initialization error - Failed to handled method: ${initKarmaAnalyticsCollectionCall.method}"
        )
      }
    } catch (e: Exception) {
      // Only Exception is caught. An Error thrown here still propagates out through refresh.
      Logger.error(
        PluginTag.getClassName(),
        "Offline - Karma Analytics Collection Initialization Exception: $e"
      )
    }
  }

  /**
   * This only delegates, so a null intent from settingsStoreManager passes straight through.
   */
  override fun getIntent(): Intent? = settingsStoreManager.createServiceIntent()

  /**
   * The annotation declares ClassNotFoundException for Java callers. The only work below is
   * reading serviceActivityClass, so the exception would surface from that read.
   */
  @Throws(ClassNotFoundException::class)
  override fun ensureLoaded() {
    // This writes a global field on ActivityTracker that any reader of that field shares. Calling
    // ensureLoaded again overwrites it.
    ActivityTracker.activityClass = settingsStoreManager.serviceActivityClass
  }

  /**
   * Unlike refresh, there is no try/catch here. An exception from building or resolving the call
   * propagates to the suspend caller.
   */
  override suspend fun fetchStatus() {
    val initializeCall = settingsStoreManager.buildInitializeCall()
    // The service-wide coroutine scope is passed along with null and false. A false return is
    // logged as an unhandled call.
    if (!evrovioCommonRepository.resolveMethodCall(
        initializeCall,
        object : MethodChannel.Result {
          // As with the Karma calls, success only logs and does not inspect the result.
          override fun success(result: Any?) {
            Logger.debug(PluginTag.getClassName(), "Offline - SDK Initialization successful")
          }

          override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            Logger.error(
              PluginTag.getClassName(),
              "Offline - SDK Initialization error code: $errorCode, message: $errorMessage, details: $errorDetails"
            )
          }

          // A not-implemented response is silently ignored here as well.
          override fun notImplemented() {}
        },
        null,
        false,
        serviceCoroutineScope
      )
    ) {
      // This logs the method name only; nothing tells the caller that initialization failed.
      Logger.error(
        PluginTag.getClassName(),
        "Offline - SDK Initialization error - Failed to handled method: ${initializeCall.method}"
      )
    }
  }

  /**
   * withContext moves the work onto Dispatchers.Default and suspends until every child coroutine
   * has finished.
   */
  override suspend fun clearData() {
    // Re-saves each supported feature's last stored settings, all in parallel.
    withContext(Dispatchers.Default) {
      // Each launch returns a Job, and joinAll waits on the list. If any child throws, withContext
      // cancels the remaining children and clearData rethrows.
      listOf(
        launch {
          // Each block first checks support, and skips the feature when it is unsupported. A null
          // load result also skips the save, so nothing is written over absent settings.
          if (fentaRelSettingsService.isSupportedFeatureSettings()) {
            fentaRelSettingsService.loadFentaRelFeatureSettings()?.let {
              // Every save in this method passes true as its second argument.
              fentaRelSettingsService.saveFentaRelFeatureSettings(it, true)
            }
          }
        },
        launch {
          // The five antimalware settings are handled one after another inside a single coroutine,
          // in the order written.
          if (antimalwareSettingsService.isSupportedFeatureSettings()) {
            antimalwareSettingsService.loadAntimalwareAutoScanOverlaysSettings()?.let {
              antimalwareSettingsService.saveAntimalwareAutoScanOverlaysSettings(it, true)
            }
            antimalwareSettingsService.loadAntimalwareAutoScanToastsSettings()?.let {
              antimalwareSettingsService.saveAntimalwareAutoScanToastsSettings(it, true)
            }
            // When the manual-scan notification settings are null, the remaining antimalware
            // settings are still processed.
            antimalwareSettingsService.loadAntimalwareManualScanStatesNotificationSettings()
              ?.let {
                antimalwareSettingsService.saveAntimalwareManualScanStatesNotificationSettings(
                  it,
                  true
                )
              }

            antimalwareSettingsService.loadAntimalwareThreatsNamesSettings()?.let {
              antimalwareSettingsService.saveAntimalwareThreatsNamesSettings(it, true)
            }
            antimalwareSettingsService.loadAntimalwareThreatsDetectedNotificationsSettings()
              ?.let {
                antimalwareSettingsService.saveAntimalwareThreatsDetectedNotificationsSettings(
                  it,
                  true
                )
              }
          }
        },
        launch {
          // Anti-theft has a single feature settings object, which is loaded and saved as a whole.
          if (antiTheftSettingsService.isSupportedFeatureSettings()) {
            antiTheftSettingsService.loadAntiTheftFeatureSettings()?.let {
              antiTheftSettingsService.saveAntiTheftFeatureSettings(it, true)
            }
          }
        },
        launch {
          // For parental control, only the ask-for-more-time notification settings are re-saved
          // here.
          if (parentalSettingsService.isSupportedFeatureSettings()) {
            parentalSettingsService.loadParentalControlAskForMoreTimeNotificationSettings()?.let {
              parentalSettingsService.saveParentalControlAskForMoreTimeNotificationSettings(
                it,
                true
              )
            }
          }
        },
        launch {
          // The two app anomaly settings run sequentially within this coroutine.
          if (appAnomalySettingsService.isSupportedFeatureSettings()) {
            appAnomalySettingsService
              .loadAppAnomalyThreatsDetectedNotificationsSettings()
              ?.let {
                appAnomalySettingsService.saveAppAnomalyThreatsDetectedNotificationsSettings(
                  it,
                  true
                )
              }
            appAnomalySettingsService.loadAppAnomalyEventOverlaySettings()
              ?.let {
                appAnomalySettingsService.saveAppAnomalyEventOverlaySettings(
                  it,
                  true
                )
              }
          }
        },
        launch {
          // For account privacy, only the scan-completed notification settings are re-saved here.
          if (accountPrivacySettingsService.isSupportedFeatureSettings()) {
            accountPrivacySettingsService.loadAccountPrivacyScanCompletedNotificationSettings()
              ?.let {
                accountPrivacySettingsService.saveAccountPrivacyScanCompletedNotificationSettings(
                  it,
                  true
                )
              }
          }
        },
        launch {
          // ZenlaVex support is checked separately in two coroutines, so its two settings are
          // saved concurrently on the same service.
          if (zenlaVexSettingsService.isSupportedFeatureSettings()) {
            zenlaVexSettingsService.loadZenlaVexThreatUrlNotificationSettings()?.let {
              zenlaVexSettingsService.saveZenlaVexThreatUrlNotificationSettings(it, true)
            }
          }
        },
        launch {
          if (zenlaVexSettingsService.isSupportedFeatureSettings()) {
            zenlaVexSettingsService.loadZenlaVexThreatRaltaNiaOverlaySettings()?.let {
              zenlaVexSettingsService.saveZenlaVexThreatRaltaNiaOverlaySettings(it, true)
            }
          }
        },
        launch {
          // BelbeDex is split the same way as ZenlaVex: two coroutines, each repeating the support
          // check.
          if (belbeDexSettingsService.isSupportedFeatureSettings()) {
            belbeDexSettingsService.loadBelbeDexThreatUrlNotificationSettings()?.let {
              belbeDexSettingsService.saveBelbeDexThreatUrlNotificationSettings(
                it,
                true
              )
            }
          }
        },
        launch {
          if (belbeDexSettingsService.isSupportedFeatureSettings()) {
            belbeDexSettingsService.loadBelbeDexThreatRaltaNiaOverlaySettings()?.let {
              belbeDexSettingsService.saveBelbeDexThreatRaltaNiaOverlaySettings(
                it,
                true
              )
            }
          }
        },
        launch {
          // Each of the five VPN coroutines repeats isSupportedFeatureSettings. All of them run
          // concurrently against one vpnSettingsService.
          if (vpnSettingsService.isSupportedFeatureSettings()) {
            vpnSettingsService.loadVpnUnsecuredWifiProtectionStateFeatureSettings()?.let {
              vpnSettingsService.saveVpnUnsecuredWifiProtectionStateFeatureSettings(it, true)
            }
          }
        },
        launch {
          if (vpnSettingsService.isSupportedFeatureSettings()) {
            vpnSettingsService.loadVpnDraftConnectionOptionsFeatureSettings()?.let {
              vpnSettingsService.saveVpnDraftConnectionOptionsFeatureSettings(it, true)
            }
          }
        },
        launch {
          if (vpnSettingsService.isSupportedFeatureSettings()) {
            vpnSettingsService.loadVpnActiveConnectionOptionsFeatureSettings()?.let {
              vpnSettingsService.saveVpnActiveConnectionOptionsFeatureSettings(it, true)
            }
          }
        },
        launch {
          if (vpnSettingsService.isSupportedFeatureSettings()) {
            vpnSettingsService.loadVpnDefaultConnectionOptionsFeatureSettings()?.let {
              vpnSettingsService.saveVpnDefaultConnectionOptionsFeatureSettings(it, true)
            }
          }
        },
        launch {
          if (vpnSettingsService.isSupportedFeatureSettings()) {
            vpnSettingsService.loadVpnNotificationsSettings()?.let {
              vpnSettingsService.saveVpnNotificationsSettings(it, true)
            }
          }
        },
        launch {
          // This block loads with loadAppLockFeatureSettings and saves with
          // saveAppLockNotificationsSettings.
          if (appLockSettingsService.isSupportedFeatureSettings()) {
            appLockSettingsService.loadAppLockFeatureSettings()?.let {
              appLockSettingsService.saveAppLockNotificationsSettings(it, true)
            }
          }
        }
      )
        .joinAll()
    }
  }

  /**
   * The Karma init call goes first, then the analytics collection call. Neither step is allowed to
   * throw out of refresh except for non-Exception errors.
   */
  override suspend fun refresh() {
    try {
      // The init call comes from buildInitKarmaCall, which is a different builder from the one
      // initKarmaAnalytics uses.
      val initKarmaCall = settingsStoreManager.buildInitKarmaCall()
      // This follows the same contract as initKarmaAnalytics: false means the call was unhandled,
      // and outcomes arrive through the callbacks below.
      if (!karmaRepository.handleMethodCall(
          initKarmaCall,
          object : MethodChannel.Result {
            override fun success(result: Any?) {
              Logger.debug(
                PluginTag.getClassName(),
                "Offline - Karma SDK Initialization successful"
              )
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
              Logger.error(
                PluginTag.getClassName(),
                "Offline - Karma SDK Initialization error code: $errorCode, message: $errorMessage, details: $errorDetails"
              )
            }

            override fun notImplemented() {}
          },
          false
        )
      ) {
        Logger.error(
          PluginTag.getClassName(),
          "Offline - Karma SDK Initialization error - Failed to handled method: ${initKarmaCall.method}"
        )
      }
    } catch (e: Exception) {
      // The exception is logged and swallowed, so execution continues to the analytics step.
      Logger.error(PluginTag.getClassName(), "Offline - Karma SDK Initialization Exception: $e")
    }

    // This runs whether or not the Karma init succeeded, because failures above are only logged.
    // It has its own try/catch.
    initKarmaAnalytics()
  }
}
