package com.lantavia.evrovio.di

import android.content.Context
import app.auth.login.EvroVioManager
import app.dataflow.DataFlowRouter
import app.evrovio.EncryptedPreferences
import app.evrovio.plugin.ActivityMethodHandler
import app.evrovio.plugin.EvrovioPlugin2
import app.keepalive.KeepAliveService
import app.offline.events.SettingsStore
import app.services.EpaasNotificationsManager
import app.services.FalxScanner
import app.settings.PluginSettings
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.AccountPrivacyEventHandler
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.AntiTheftEventHandler
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.AntimalwareEventHandler
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.AppAnomalyEventHandler
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.AppLockEventHandler
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.BelbeDexEventHandler
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.ZenlaVexEventHandler
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.VpnEventHandler
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.FentaRelEventHandler
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import rn.u_2

/**
 * Resolves every dependency from the scope on each call; a missing definition for any of them
 * fails the whole creation.
 */
object ActivityMethodHandlerFactory : Function2<Scope, ParametersHolder, ActivityMethodHandler> {
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): ActivityMethodHandler {
        val evrovioManager = scope.get<EvroVioManager>()
        val keepAliveService = scope.get<KeepAliveService>()
        val context = scope.get<Context>()
        // get() takes its type from the declared type, so these annotations are what select each
        // definition.
        val moshi: u_2 = scope.get()
        val dataFlowRouter: DataFlowRouter = scope.get()
        val evrovioNotificationsManager: EpaasNotificationsManager = scope.get()
        val falxScanner: FalxScanner = scope.get()
        val settingsStore: SettingsStore = scope.get()
        val pluginSettings: PluginSettings = scope.get()
        val accountPrivacyEventHandler: AccountPrivacyEventHandler = scope.get()
        val fentaRelEventHandler: FentaRelEventHandler = scope.get()
        val antimalwareEventHandler: AntimalwareEventHandler = scope.get()
        val appAnomalyEventHandler: AppAnomalyEventHandler = scope.get()
        val antiTheftEventHandler: AntiTheftEventHandler = scope.get()
        val appLockEventHandler: AppLockEventHandler = scope.get()
        val zenlaVexEventHandler: ZenlaVexEventHandler = scope.get()
        val vpnEventHandler: VpnEventHandler = scope.get()
        val belbeDexEventHandler: BelbeDexEventHandler = scope.get()
        val encryptedPreferences: EncryptedPreferences = scope.get()
        // Arguments are positional and must follow EvrovioPlugin2's constructor order; the vals
        // above can be reordered freely, these lines cannot.
        return EvrovioPlugin2(
            evrovioManager,
            keepAliveService,
            context,
            moshi,
            dataFlowRouter,
            evrovioNotificationsManager,
            falxScanner,
            settingsStore,
            pluginSettings,
            accountPrivacyEventHandler,
            fentaRelEventHandler,
            antimalwareEventHandler,
            appAnomalyEventHandler,
            antiTheftEventHandler,
            appLockEventHandler,
            zenlaVexEventHandler,
            vpnEventHandler,
            belbeDexEventHandler,
            encryptedPreferences
        )
    }
}
