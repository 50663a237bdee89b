/*
 * Runs the DNS-filtering VPN as a foreground service. onCreate registers the service with
 * VpnController and goes foreground. The first onStartCommand creates a ConnectionMonitor and
 * restarts the VPN on a background thread, while later calls refresh the existing controller
 * instead. restartVpn swaps in a new VpnTunnelController, hands the open/close traffic observer to
 * it, and stops the whole service when no controller can be created. Controller swaps, teardown
 * and start handling all synchronize on the VpnController object. Transaction results and
 * controller liveness are reported back to VpnController as ConnectionStatus values.
 */
package com.lantavia.webprotectiondns.sdk.internal.service

import android.app.ActivityManager
import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.net.VpnManager
import android.net.VpnService
import android.os.Build
import android.os.ParcelFileDescriptor
import android.view.accessibility.AccessibilityManager

import com.bd.android.shared.notifications.NotificationsUtils
import com.lantavia.webprotectiondns.sdk.commands.IOpenCloseTrafficObserver
import com.lantavia.webprotectiondns.sdk.commands.ITrafficObserver

import app.weldedor.Firewall
import app.weldedor.NotificationHolder
import app.weldedor.TunnelStateStore
import dns.TransactionStatus
import app.evrovio.logging.EvroVioLogger
import app.productmode.ProtectionType as TunnelMode
import res.NotificationRes
import network.handler.StatusTracker
import dns.bridge.VpnTunnelController
import webfilter.NetworkUtils

import java.io.IOException

class LocalVPNService : VpnService(), ConnectionMonitor.NetworkListener {
    private var connectionMonitor: ConnectionMonitor? = null
    private var vpnController: VpnTunnelController? = null
    private var statusTracker: StatusTracker? = null
    private lateinit var notificationManager: NotificationManager
    private lateinit var activityManager: ActivityManager
    private lateinit var accessibilityManager: AccessibilityManager
    private lateinit var keyguardManager: KeyguardManager
    private var trafficObserver: ITrafficObserver? = null
    private var openCloseTrafficObserver: IOpenCloseTrafficObserver? = null
    private var tunnelDescriptor: ParcelFileDescriptor? = null
    /**
     * Written and read only under the VpnController lock, by onDestroy and restartVpn.
     */
    private var destroyed = false

    // Marks the connection as failing when the current controller is no longer alive
    private fun updateState() {
        val controller = vpnController
        // A null controller leaves the state as it is.
        if (controller != null && !controller.isConnected()) VpnController.updateState(
            ConnectionStatus.FAILING
        )
    }

    private fun isEmptyServerIp(serverIp: String?): Boolean {
        // Only null or "" counts as empty; a blank string such as " " does not.
        return serverIp == null || serverIp.isEmpty()
    }

    private fun createController(): VpnTunnelController? =
        VpnTunnelController.create(this)

    private fun restartVpnAsync() {
        synchronized(VpnController) {
            // The lock here only covers starting the thread; restartVpn takes VpnController
            // itself.
            Thread {
                restartVpn()
            }.start()
        }
    }

    private fun restartVpn() {
        // Runs before taking the VpnController lock, so it does not hold up other threads waiting
        // on that lock.
        Firewall.getEngineInstance().refreshIfEmpty(applicationContext)

        synchronized(VpnController) {
            if (destroyed) return

            // The new controller is installed before the old one is disconnected, and it receives
            // the stored open/close observer, so events keep reaching the same observer across the
            // swap.
            val oldController = vpnController
            val newController = createController()
            vpnController = newController
            newController?.setTrafficObserver(openCloseTrafficObserver)

            // Detaching the observer after disconnect stops the old controller from reporting into
            // the service's observer.
            oldController?.disconnect()
            oldController?.setTrafficObserver(null)

            EvroVioLogger.logInfoDefaultTag("restartVpn? ${vpnController != null}")

            with(vpnController) {
                if (this != null) {
                    // Right after start, updateState marks the connection FAILING if the new
                    // controller already reports it is not connected.
                    start(2, 0)
                    updateState()
                } else {
                    // A null controller from createController ends the whole service; stopVpn
                    // re-enters the VpnController lock through stopController, which JVM monitors
                    // allow.
                    stopVpn()
                }
            }
        }
    }

    private fun updateServerConnectionAsync() {
        synchronized(VpnController) {
            // Without a monitor, which means onStartCommand has not done its first-start path,
            // nothing is refreshed and only a warning is logged.
            if (connectionMonitor != null) {
                Thread({ updateServerConnection() }, "updateServerConnection-onStartCommand")
                    .start()
            } else {
                EvroVioLogger.logWarnDefaultTag("cannot spawn sever update, no connection monitor")
            }
        }
    }

    private fun updateServerConnection() {
        refreshConnection()
    }

    /**
     * Disconnects and detaches the controller and clears the field under the lock; a second call
     * finds null and does nothing, so stopVpn can run more than once.
     */
    private fun stopController() {
        synchronized(VpnController) {
            if (vpnController != null) {
                vpnController?.disconnect()
                vpnController?.setTrafficObserver(null)
                vpnController = null
                EvroVioLogger.logInfoDefaultTag("Stop vpn adapter/controller")
            }
        }
    }

    override fun onFailedConnection() {
        EvroVioLogger.logInfoDefaultTag("#onNetworkDisconnected: Underlying networks set to null, controller-state set to failing")

        // Null underlying networks make the system track the default network; the state passed on
        // is null rather than a ConnectionStatus value.
        setUnderlyingNetworks(null)
        VpnController.updateState(null)
    }

    override fun onUnderlyingNetworksChanged(networks: ConnectionMonitor.NetworkSnapshot) {
        // With no controller yet, the snapshot is dropped.
        vpnController?.getDnsHandler()?.setNetworkState(networks)
    }

    fun clearTrafficObserver() {
        trafficObserver = null
    }

    fun setTrafficObserver(trafficObserver: ITrafficObserver) {
        this.trafficObserver = trafficObserver
    }

    fun setOpenCloseTrafficObserver(trafficObserver: IOpenCloseTrafficObserver?) {
        this.openCloseTrafficObserver = trafficObserver
        // Stored for controllers that restartVpn creates later, and also pushed to the current
        // controller if there is one.
        vpnController?.setTrafficObserver(trafficObserver)
    }

    fun getOpenCloseTrafficObserver(): IOpenCloseTrafficObserver? {
        return openCloseTrafficObserver
    }

    fun getTrafficObserver(): ITrafficObserver? {
        return trafficObserver
    }

    fun isControllerRunning(): Boolean {
        // True from a successful restartVpn until stopController clears the field.
        return vpnController != null
    }

    fun buildNetworkSpecificBuilder(): Builder {
        // allowBypass lets apps opt out of this VPN, and null underlying networks make the VPN
        // follow the system default network.
        val builder = Builder().allowBypass()

        builder.setUnderlyingNetworks(null)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            builder.setMetered(false)
        }

        // A failed exclusion stops the remaining whitelisted exclusions; this app's own package is
        // still excluded below
        try {
            val packagesNotProtected = Firewall.getWhitelistedApps()

            // Under VPN lockdown no whitelisted app is excluded, so all of them stay inside the
            // tunnel.
            if (!NetworkUtils.isVpnLockdownActive(this)) {
                for (browser in packagesNotProtected) {
                    builder.addDisallowedApplication(browser)
                    EvroVioLogger.logInfoDefaultTag("Excluded package - $browser")
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            EvroVioLogger.logWarnDefaultTag("cannot exclude the dns proxy app")
        }

        return try {
            // The service's own package is excluded whether or not lockdown is active; if that
            // fails, the builder is returned without this exclusion.
            builder.addDisallowedApplication(packageName)
        } catch (e: PackageManager.NameNotFoundException) {
            EvroVioLogger.logWarnDefaultTag("cannot exclude the dns proxy app")
            builder
        }
    }

    fun recordTransaction(
        status: TransactionStatus,
        serverIp: String
    ) {
        EvroVioLogger.logDebugDefaultTag("Record Transaction: status as $status")

        if (status == TransactionStatus.COMPLETE) {
            if (isEmptyServerIp(serverIp)) {
                return
            }
            VpnController.updateState(ConnectionStatus.WORKING)
        } else {
            if (status != TransactionStatus.CANCELED) {
                VpnController.updateState(ConnectionStatus.FAILING)
            }
        }
    }

    override fun onCreate() {
        // When the firewall is inactive, the service stops before going foreground and no fields
        // are set.
        if (!Firewall.isActive()) {
            EvroVioLogger.logErrorDefaultTag("LocalVPNService : onStartCommand -> IdsManager is not initialized")
            stopSelf()
            return
        } else {
            EvroVioLogger.logDebugDefaultTag("LocalVPNService : onStartCommand -> IdsManager is initialized")
        }

        statusTracker = StatusTracker(this)
        VpnController.setService(this)

        // A notification from NotificationHolder takes precedence; otherwise a default foreground
        // notification is built and id 10000 is used.
        val notification = NotificationHolder.current?.notification ?: NotificationsUtils
            .getForegroundServicesNotification(this, NotificationRes.FOREGROUND)
            .build()

        val id = NotificationHolder.current?.notificationId ?: 10000

        var flags = 0

        // From Android 14 the foreground type is special use; earlier versions keep 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            flags = ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE
        }

        // The overload that takes a type exists only from Android Q.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(id, notification, flags)
        } else {
            startForeground(id, notification)
        }
    }

    override fun onDestroy() {
        // In this branch only the superclass teardown runs.
        if (!Firewall.isActive()) {
            EvroVioLogger.logErrorDefaultTag("LocalVPNService : onDestroy -> IdsManager is not initialized")
            super.onDestroy()
            return
        } else {
            EvroVioLogger.logDebugDefaultTag("LocalVPNService : onDestroy -> IdsManager is initialized")
        }

        TunnelStateStore.tunnelState = TunnelMode.OFF.value
        synchronized(VpnController) {
            EvroVioLogger.logDebugDefaultTag("Destroying DNS VPN service")
            // Set first so that a restartVpn thread still queued on the lock returns without
            // building a controller.
            destroyed = true
            connectionMonitor?.stop()
            VpnController.setService(null)
            stopForeground(true)
            if (vpnController != null) {
                // stopVpn closes the tunnel descriptor, stops the service and clears vpnController
                // through stopController.
                stopVpn()
            }
            vpnController?.setTrafficObserver(null)

            // Remove VPN Profile
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                EvroVioLogger.logDebugDefaultTag("Stopping VPN Profile")
                val vpnManager = getSystemService(VPN_MANAGEMENT_SERVICE) as VpnManager
                vpnManager.stopProvisionedVpnProfile()
                vpnManager.deleteProvisionedVpnProfile()
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (!Firewall.isActive()) {
            EvroVioLogger.logErrorDefaultTag("LocalVPNService : onStartCommand -> IdsManager is not initialized")
            stopSelf(startId)
            return START_NOT_STICKY
        }

        // These lateinit managers are assigned only here, so reading them before the first
        // onStartCommand throws.
        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        accessibilityManager =
            getSystemService(ACCESSIBILITY_SERVICE) as AccessibilityManager
        keyguardManager = getSystemService(KEYGUARD_SERVICE) as KeyguardManager

        synchronized(VpnController) {
            // Every start command resets the reported state to NEW.
            VpnController.updateState(ConnectionStatus.NEW)

            EvroVioLogger.logDebugDefaultTag("Registering the shared pref changes with the vpn service")

            EvroVioLogger.logDebugDefaultTag("onStart command - start as foreground service. ")

            // On the first start the monitor is built, the VPN restarts in the background and the
            // tunnel_host extra is recorded; later starts only run refreshConnection on a new
            // thread.
            if (connectionMonitor == null) {
                connectionMonitor = ConnectionMonitor(this, this)

                restartVpnAsync()

                // A null intent or a missing extra falls back to the OFF value.
                val tunnelHost = intent?.getStringExtra("tunnel_host") ?: TunnelMode.OFF.value
                TunnelStateStore.tunnelState = tunnelHost
                connectionMonitor?.start()
            } else {
                updateServerConnectionAsync()
            }
            // If the system kills the service, it restarts it with the last intent again, so
            // tunnel_host is restored.
            return START_REDELIVER_INTENT
        }
    }

    /**
     * Within this class only stopVpn reads it, to close it.
     */
    fun setTunnelDescriptor(tunnelDescriptor: ParcelFileDescriptor) {
        this.tunnelDescriptor = tunnelDescriptor
    }

    fun stopVpn() {
        // Order: state OFF, then the controller is disconnected, then the descriptor is closed; a
        // close failure is only logged, and the service still leaves the foreground and stops.
        TunnelStateStore.tunnelState = TunnelMode.OFF.value
        stopController()
        try {
            tunnelDescriptor?.close()
        } catch (e: IOException) {
            EvroVioLogger.logErrorDefaultTag(
                "Error closing ParcelFileDescriptor: " + e.message
            )
        }
        stopForeground(true)
        stopSelf()
        EvroVioLogger.logInfoDefaultTag("Stop Foreground")
    }

    fun refreshConnection() {
        // Not locked; reading the field once into a local means a concurrent swap cannot null it
        // between the check and the call.
        val ctl = vpnController
        ctl?.updateDohUrl(2L, 0L, 0L)
        updateState()
    }

    /**
     * NEW on each start command, WORKING after a completed transaction with a server IP, FAILING
     * after a failed transaction or a disconnected controller.
     */
    enum class ConnectionStatus { NEW, WORKING, FAILING }
}
