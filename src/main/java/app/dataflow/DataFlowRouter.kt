package app.dataflow

import com.lantavia.evrovio.bridge.sdkmodules.background_service.controller.AntimalwareDataFlowManager
import com.lantavia.evrovio.bridge.sdkmodules.background_service.controller.AppAnomalyDataFlowManager
import com.lantavia.evrovio.bridge.sdkmodules.background_service.controller.BelbeDexDataFlowManager
import com.lantavia.evrovio.bridge.sdkmodules.background_service.controller.ZenlaVexDataFlowManager
import com.lantavia.evrovio.bridge.sdkmodules.background_service.controller.VpnDataFlowManager
import com.lantavia.evrovio.model.events.EventContainerModel
import app.coordinator.DataFlowCoordinator

/**
 * Contract for sending each received event to one data flow: one of the dedicated managers below,
 * or mainDataFlowManager.
 */
interface DataFlowRouter {

    //Routing handler
    val mainDataFlowManager: DataFlowCoordinator
    /**
     * Dedicated managers; an implementation chooses the order in which they are asked whether they
     * claim an event.
     */
    val zenlaVexDataFlowManager: ZenlaVexDataFlowManager
    val antimalwareDataFlowManager: AntimalwareDataFlowManager
    val vpnDataFlowManager: VpnDataFlowManager
    val belbeDexDataFlowManager: BelbeDexDataFlowManager
    val appAnomalyDataFlowManager: AppAnomalyDataFlowManager

    /**
     * routes a received event to the data flow that handles it
     *
     * @param eventModel event container model to route
     * @param shouldNotSendEventToApp boolean determining if event should not be sent to the app
     *
     */
    fun onEventReceived(eventModel: EventContainerModel,
                        shouldNotSendEventToApp: Boolean)

}
