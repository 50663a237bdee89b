/*
 * Holds the one attached LocalVPNService and relays start, stop, refresh and observer changes to
 * it. Observers set while no service is attached are kept in fields and handed to the service once
 * setService attaches one. startVpn, stopVpn and updateState are synchronized on the object.
 * Status changes go out through stateObservers, and getStatus combines the firewall tunnel, the
 * service's controller flag and the last stored state.
 */
package com.lantavia.webprotectiondns.sdk.internal.service

import android.content.Context
import android.content.Intent
import app.evrovio.logging.EvroVioLogger
import lifecycle.StateObservable
import app.weldedor.Firewall
import app.weldedor.NotificationHolder
import com.lantavia.webprotectiondns.sdk.commands.IOpenCloseTrafficObserver
import com.lantavia.webprotectiondns.sdk.commands.ITrafficObserver
import com.lantavia.webprotectiondns.sdk.commands.wpModule
import app.productmode.ProtectionType as ProtectionMode
import androidx.core.content.ContextCompat

/**
 * Controller to stop/start the VPN service from the outside
 */
internal object VpnController {
    /**
     * Null means no service is attached; startVpn treats a non-null value as already running.
     */
    private var service: LocalVPNService? = null
    /**
     * Last connection status, kept only while a service is attached.
     */
    private var state: LocalVPNService.ConnectionStatus? = null

    /**
     * Stored so it can be re-applied when setService attaches a later service.
     */
    private var trafficObserver: ITrafficObserver? = null
    private var openCloseObserver: IOpenCloseTrafficObserver? = null

    private val stateObservers = StateObservable<LocalVPNService.ConnectionStatus>()

    fun clearTrafficObserver() {
        trafficObserver = null
        service?.clearTrafficObserver()
    }

    fun clearOpenCloseObserver() {
        openCloseObserver = null
        service?.setOpenCloseTrafficObserver(null)
    }

    fun setTrafficObserver(trafficObserver: ITrafficObserver) {
        this.trafficObserver = trafficObserver
        service?.setTrafficObserver(trafficObserver)
    }

    // The controller is a singleton and must not be copied
    @Throws(CloneNotSupportedException::class)
    fun clone(): Any {
        throw CloneNotSupportedException()
    }

    fun setOpenCloseObserver(openCloseObserver: IOpenCloseTrafficObserver) {
        this.openCloseObserver = openCloseObserver
        service?.setOpenCloseTrafficObserver(openCloseObserver)
    }

    @Synchronized
    fun updateState(newState: LocalVPNService.ConnectionStatus?) {
        // With no service attached the stored state drops to null, but a non-null newState still
        // reaches observers.
        state = if (service != null) newState else null
        if (newState != null) stateObservers.notifyObservers(newState)
    }

    fun setService(newService: LocalVPNService?) {
        // Detaching first removes both observers from the outgoing service so it stops reporting
        // to them.
        if (newService == null) {
            service?.setOpenCloseTrafficObserver(null)
            service?.clearTrafficObserver()
        }
        service = newService
        val currentTrafficObserver = trafficObserver
        if (currentTrafficObserver != null && newService != null) newService.setTrafficObserver(currentTrafficObserver)
        val currentOpenCloseObserver = openCloseObserver
        if (currentOpenCloseObserver != null) {
            service?.setOpenCloseTrafficObserver(currentOpenCloseObserver)
        }
    }

    /**
     * Starts the VPN
     * @param context  The [Context]
     * @return 0 if the VPN service was started, 2 if it was already running
     */
    @Synchronized
    fun startVpn(context: Context, isParental: Boolean): Int {
        // An attached service counts as running, so no second start request is sent.
        if (service != null) {
            EvroVioLogger.logDebugDefaultTag("localVPNService is not null")
            return 2
        }

        // Parental mode leaves NotificationHolder.current as it was. Otherwise the notification id
        // falls back to 9999 when the module or its id is null.
        if (!isParental) {
            NotificationHolder.current = (
                NotificationHolder.ScanNotification.DefaultScanNotification(
                    wpModule?.foregroundNotification,
                    wpModule?.notificationId ?: 9999
                )
            )
        }

        val intent = Intent(context, LocalVPNService::class.java)
        // The extra tells the service which protection mode to run, chosen by isParental.
        intent.putExtra(
            "tunnel_host",
            if (isParental) ProtectionMode.SOLDENO.value else ProtectionMode.WEB_PROTECTION.value
        )

        ContextCompat.startForegroundService(context, intent)
        // The state is stored here only if a service is already attached.
        updateState(getStatus().connectionState)
        EvroVioLogger.logDebugDefaultTag("VPNController - Start(Synchronized) executed - $context")
        return 0

    }

    fun getStatus(): VpnStatus {
        val selectedTunnel = Firewall.getTunnelState()
        // A missing service reads as not running.
        val controllerRunning = service?.isControllerRunning() ?: false
        return VpnStatus(selectedTunnel, controllerRunning, state)
    }

    /**
     * Stops the VPN
     * @param context The [Context]
     */
    @Synchronized
    fun stopVpn(context: Context) {
        EvroVioLogger.logDebugDefaultTag("VPN Controller stop with context: $context")
        // Both fields are cleared before updateState, so it receives null and notifies no
        // observer.
        state = null
        service?.stopVpn()
        service = null
        updateState(state)
    }

    fun refresh() {
        service?.refreshConnection()
    }
}
