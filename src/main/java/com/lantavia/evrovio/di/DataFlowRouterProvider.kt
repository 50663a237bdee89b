/*
 * Supplies a DataFlowRouter by building a ForegroundAndBackgroundDataFlowManager, so callers such
 * as NotificationSchedulerProvider see only the DataFlowRouter type. The scope's
 * DataFlowCoordinator goes in as mainDataFlowManager, next to five feature managers: ZenlaVex,
 * antimalware, VPN, BelbeDex and app anomaly.
 */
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
 * All seven arguments are named, so their order need not follow the constructor; the ScopeOwner
 * requested here is the same type DataFlowCoordinatorProvider asks for.
 */
internal val DataFlowRouterProvider: (Scope, ParametersHolder) -> DataFlowRouter = { scope, _ ->
    ForegroundAndBackgroundDataFlowManager(
        serviceCoroutineScope = scope.get(ScopeOwner::class, null, null),
        mainDataFlowManager = scope.get(DataFlowCoordinator::class, null, null),
        zenlaVexDataFlowManager = scope.get(ZenlaVexDataFlowManager::class, null, null),
        antimalwareDataFlowManager = scope.get(AntimalwareDataFlowManager::class, null, null),
        vpnDataFlowManager = scope.get(VpnDataFlowManager::class, null, null),
        belbeDexDataFlowManager = scope.get(BelbeDexDataFlowManager::class, null, null),
        appAnomalyDataFlowManager = scope.get(AppAnomalyDataFlowManager::class, null, null)
    )
}
