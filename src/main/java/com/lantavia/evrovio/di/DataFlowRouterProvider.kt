package com.lantavia.evrovio.di

import com.lantavia.evrovio.bridge.sdkmodules.background_service.controller.AntimalwareDataFlowManager
import com.lantavia.evrovio.bridge.sdkmodules.background_service.controller.AppAnomalyDataFlowManager
import com.lantavia.evrovio.bridge.sdkmodules.background_service.controller.BelbeDexDataFlowManager
import com.lantavia.evrovio.bridge.sdkmodules.background_service.controller.ZenlaVexDataFlowManager
import com.lantavia.evrovio.bridge.sdkmodules.background_service.controller.VpnDataFlowManager
import app.coordinator.DataFlowCoordinator
import app.dataflow.DataFlowRouter
import app.dataflow.ForegroundAndBackgroundDataFlowManager
import app.evrovio.ScopeOwner
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

/**
 * The router is a ForegroundAndBackgroundDataFlowManager that needs the DataFlowCoordinator. It
 * gets data-flow managers only for scam alert, antimalware, VPN, chat protection and app anomaly.
 * A new feature needs its manager added both here and to the constructor.
 */
internal val DataFlowRouterProvider: (Scope, ParametersHolder) -> DataFlowRouter = { s, _ ->
    ForegroundAndBackgroundDataFlowManager(
        serviceCoroutineScope = s.get(ScopeOwner::class, null, null),
        mainDataFlowManager = s.get(DataFlowCoordinator::class, null, null),
        zenlaVexDataFlowManager = s.get(ZenlaVexDataFlowManager::class, null, null),
        antimalwareDataFlowManager = s.get(AntimalwareDataFlowManager::class, null, null),
        vpnDataFlowManager = s.get(VpnDataFlowManager::class, null, null),
        belbeDexDataFlowManager = s.get(BelbeDexDataFlowManager::class, null, null),
        appAnomalyDataFlowManager = s.get(AppAnomalyDataFlowManager::class, null, null)
    )
}
