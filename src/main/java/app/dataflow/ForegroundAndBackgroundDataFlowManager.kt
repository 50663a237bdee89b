/*
 * Sends each incoming event to exactly one handler: the first dedicated data flow, checked in the
 * order antimalware, ZenlaVex, VPN, BelbeDex and app anomaly, that is both supported and claims
 * the event, or otherwise the main coordinator. The handling is asynchronous. The chosen handler's
 * handleEventDataFlow runs in a coroutine launched on the service scope, so onEventReceived
 * returns before handling finishes. Every handler also receives a reference back to
 * onEventReceived, so events it emits pass through the same routing again.
 */
package app.dataflow

import com.lantavia.evrovio.bridge.sdkmodules.background_service.controller.AntimalwareDataFlowManager
import com.lantavia.evrovio.bridge.sdkmodules.background_service.controller.AppAnomalyDataFlowManager
import com.lantavia.evrovio.bridge.sdkmodules.background_service.controller.BelbeDexDataFlowManager
import com.lantavia.evrovio.bridge.sdkmodules.background_service.controller.ZenlaVexDataFlowManager
import com.lantavia.evrovio.bridge.sdkmodules.background_service.controller.VpnDataFlowManager
import com.lantavia.evrovio.model.events.EventContainerModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.evrovio.Logger
import app.evrovio.PluginTag
import app.evrovio.ScopeOwner
import app.coordinator.DataFlowCoordinator

/**
 * class that routes each event to the first dedicated data flow that needs it,
 * falling back to the main data flow
 *
 */
class ForegroundAndBackgroundDataFlowManager(
    private val serviceCoroutineScope: ScopeOwner,
    override val mainDataFlowManager: DataFlowCoordinator,
    override val zenlaVexDataFlowManager: ZenlaVexDataFlowManager,
    override val antimalwareDataFlowManager: AntimalwareDataFlowManager,
    override val vpnDataFlowManager: VpnDataFlowManager,
    override val belbeDexDataFlowManager: BelbeDexDataFlowManager,
    override val appAnomalyDataFlowManager: AppAnomalyDataFlowManager
) : DataFlowRouter {

    /**
     * The else-if order sets the priority. For example, an event claimed by both the antimalware
     * and the VPN flows goes only to antimalware, and the VPN flow is never asked about it.
     */
    override fun onEventReceived(
        eventModel: EventContainerModel,
        shouldNotSendEventToApp: Boolean
    ) {
        // This bound reference lets any handler feed events back into this router. Such events
        // start again at the top of the priority chain.
        val eventEmitter = this::onEventReceived

        // Because && short-circuits, needsRedirectToDedicatedDataFlow is called only when the flow
        // reports itself as supported.
        if (antimalwareDataFlowManager.isSupportedDataFlow() && antimalwareDataFlowManager.needsRedirectToDedicatedDataFlow(eventModel.event)) {
            Logger.debug(
                PluginTag.className,
                "ForegroundAndBackgroundDataFlow - event needsRedirectToAntimalwareHandler"
            )
            // The launched coroutine is not awaited. Two events received one after the other may
            // therefore be handled concurrently on Dispatchers.Default and finish out of order.
            serviceCoroutineScope.launch(Dispatchers.Default) {
                antimalwareDataFlowManager.handleEventDataFlow(
                    eventModel, shouldNotSendEventToApp, eventEmitter
                )
            }
        } else if (zenlaVexDataFlowManager.isSupportedDataFlow() && zenlaVexDataFlowManager.needsRedirectToDedicatedDataFlow(
                eventModel.event
            )
        ) {
            Logger.debug(
                PluginTag.className,
                "ForegroundAndBackgroundDataFlow - event needsRedirectToZenlaVexHandler"
            )
            serviceCoroutineScope.launch(Dispatchers.Default) {
                zenlaVexDataFlowManager.handleEventDataFlow(
                    eventModel, shouldNotSendEventToApp, eventEmitter
                )
            }
        } else if (vpnDataFlowManager.isSupportedDataFlow() && vpnDataFlowManager.needsRedirectToDedicatedDataFlow(
                eventModel.event
            )
        ) {
            Logger.debug(
                PluginTag.className,
                "ForegroundAndBackgroundDataFlow - event needsRedirectToVpnHandler"
            )
            serviceCoroutineScope.launch(Dispatchers.Default) {
                vpnDataFlowManager.handleEventDataFlow(
                    eventModel, shouldNotSendEventToApp, eventEmitter
                )
            }
        } else if (belbeDexDataFlowManager.isSupportedDataFlow() && belbeDexDataFlowManager.needsRedirectToDedicatedDataFlow(
                eventModel.event
            )
        ) {
            Logger.debug(
                PluginTag.className,
                "ForegroundAndBackgroundDataFlow - event needsRedirectToBelbeDexHandler"
            )
            serviceCoroutineScope.launch(Dispatchers.Default) {
                belbeDexDataFlowManager.handleEventDataFlow(
                    eventModel, shouldNotSendEventToApp, eventEmitter
                )
            }

        } else if (appAnomalyDataFlowManager.isSupportedDataFlow() && appAnomalyDataFlowManager.needsRedirectToDedicatedDataFlow(
                eventModel.event
            )
        ) {
            // This is the last dedicated check, so the app anomaly flow only sees events that none
            // of the four earlier flows claimed.
            Logger.debug(
                PluginTag.className,
                "ForegroundAndBackgroundDataFlow - event needsRedirectToAppAnomalyHandler"
            )
            serviceCoroutineScope.launch(Dispatchers.Default) {
                appAnomalyDataFlowManager.handleEventDataFlow(
                    eventModel, shouldNotSendEventToApp, eventEmitter
                )
            }
        } else {
            // This fallback is reached when no dedicated flow both is supported and claims the
            // event. That includes the case where all five flows report themselves unsupported.
            Logger.debug(
                PluginTag.className,
                "ForegroundAndBackgroundDataFlow - event needs main Handler"
            )
            // The main flow is dispatched in the same non-blocking way and gets the same re-entry
            // reference as the dedicated flows.
            serviceCoroutineScope.launch(Dispatchers.Default) {
                mainDataFlowManager.handleEventDataFlow(
                    eventModel, shouldNotSendEventToApp, eventEmitter
                )
            }
        }
    }

}
