/*
 * Builds the ActivityMethodHandler by resolving nineteen collaborators from a Koin scope and
 * passing them to EvrovioCommonRepositoryImpl. That one object receives the manager, the
 * keep-alive service, both notification managers, the settings stores, every feature event handler
 * and the encrypted preferences. The object has Koin's definition shape, taking a scope and
 * parameters and returning an instance, so a module can call it as invoke(this, it). Nothing is
 * cached here: each invoke resolves and constructs anew, and any reuse depends on the definition
 * that calls it.
 */
package com.lantavia.evrovio.di

import android.content.Context
import app.auth.login.EvroVioManager
import app.dataflow.DataFlowRouter
import app.evrovio.EncryptedPreferences
import app.evrovio.plugin.ActivityMethodHandler
import com.lantavia.evrovio.repository.commands.EvrovioCommonRepositoryImpl
import app.keepalive.KeepAliveService
import app.offline.events.SettingsStore
import notifications.EvrovioNotificationsManager
import notifications.EvrovioPushNotificationsManager
import repository.DependenciesRepository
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
import com.squareup.moshi.Moshi

object ActivityMethodHandlerFactory : Function2<Scope, ParametersHolder, ActivityMethodHandler> {
    /**
     * parametersHolder is never read, so values passed with parametersOf at the injection site do
     * not affect the handler that is built.
     */
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): ActivityMethodHandler {
        // Each get resolves by its declared type alone. If any of these nineteen types has no
        // definition in the scope, Koin throws before the constructor runs and no handler is
        // produced.
        val evrovioManager = scope.get<EvroVioManager>()
        val keepAliveService = scope.get<KeepAliveService>()
        val context = scope.get<Context>()
        val moshi: Moshi = scope.get()
        val dataFlowRouter: DataFlowRouter = scope.get()
        val evrovioNotificationsManager: EvrovioNotificationsManager = scope.get()
        // Koin resolves by the type on the right, not by the variable name, so falxScanner holds
        // the EvrovioPushNotificationsManager and pluginSettings below holds the
        // DependenciesRepository.
        val falxScanner: EvrovioPushNotificationsManager = scope.get()
        val settingsStore: SettingsStore = scope.get()
        val pluginSettings: DependenciesRepository = scope.get()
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
        // Arguments are positional and must follow EvrovioCommonRepositoryImpl's constructor order; the vals
        // above can be reordered freely, these lines cannot.
        return EvrovioCommonRepositoryImpl(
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
