package com.lantavia.evrovio.di

import com.lantavia.evrovio.bridge.sdkmodules.background_service.controller.AntimalwareDataFlowManager
import com.lantavia.evrovio.bridge.sdkmodules.background_service.controller.AppAnomalyDataFlowManager
import com.lantavia.evrovio.bridge.sdkmodules.background_service.controller.BelbeDexDataFlowManager
import com.lantavia.evrovio.bridge.sdkmodules.background_service.controller.ZenlaVexDataFlowManager
import com.lantavia.evrovio.bridge.sdkmodules.background_service.controller.VpnDataFlowManager
import coordinator.DataFlowCoordinator
import app.dataflow.DataFlowRouter
import app.dataflow.ForegroundAndBackgroundDataFlowManager
import app.evrovio.ScopeOwner

/**
 * The router is a ForegroundAndBackgroundDataFlowManager that needs the DataFlowCoordinator. It
 * gets data-flow managers only for scam alert, antimalware, VPN, chat protection and app anomaly.
 * A new feature needs its manager added both here and to the constructor.
 */
internal val DataFlowRouterProvider: (py.a_2, my.a_2) -> DataFlowRouter = { s, _ ->
    ForegroundAndBackgroundDataFlowManager(
        scopeOwner = s.e(ScopeOwner::class, null, null),
        dataFlowCoordinator = s.e(DataFlowCoordinator::class, null, null),
        zenlaVexDataFlowManager = s.e(ZenlaVexDataFlowManager::class, null, null),
        antimalwareDataFlowManager = s.e(AntimalwareDataFlowManager::class, null, null),
        vpnDataFlowManager = s.e(VpnDataFlowManager::class, null, null),
        belbeDexDataFlowManager = s.e(BelbeDexDataFlowManager::class, null, null),
        appAnomalyDataFlowManager = s.e(AppAnomalyDataFlowManager::class, null, null)
    ) as DataFlowRouter
}
