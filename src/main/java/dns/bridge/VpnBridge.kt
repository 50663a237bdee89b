/*
 * Implements the tunnel's Bridge callbacks for the VPN service. For each flow it parses the
 * endpoints, finds the owning UID and builds a ConnectionInfo from the app data. Apps in
 * BlockedAppsRepository get a Block mark; otherwise the info goes to the traffic observers on IO
 * coroutines and the flow gets a Base mark. bind4 and bind6 depend on the NetworkSnapshot pushed
 * through setNetworkState, and socket open and close events reach the observer set by
 * setOpenCloseObserver. DNS results become transaction statuses for the service, while most other
 * callbacks only log.
 */
package dns.bridge

import dns.TransactionStatus as ResponseStatus
import android.content.Context
import android.os.Build
import android.os.ParcelFileDescriptor
import app.appinfo.AppInfoResolver
import app.evrovio.logging.EvroVioLogger
import app.weldedor.Firewall
import backend.DNSOpts
import backend.DNSSummary
import bd.TCPSocketConnMoment
import bd.TCPSocketSummary
import bd.UDPSocketConnMoment
import bd.UDPSocketSummary
import com.bd.android.shared.BDUtils
import com.lantavia.webprotectiondns.sdk.commands.ConnectionInfo
import com.lantavia.webprotectiondns.sdk.commands.IOpenCloseTrafficObserver
import com.lantavia.webprotectiondns.sdk.internal.service.ConnectionMonitor
import com.lantavia.webprotectiondns.sdk.internal.service.LocalVPNService
import webfilter.NetworkUtils
import network.handler.StatusTracker
import inet.ipaddr.HostName
import intra.Bridge
import intra.Mark
import intra.SocketSummary
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import rnet.ServerSummary
import rnet.Tab
import firewall.BlockedAppsRepository

/**
 * Callbacks from the tunnel's network stack into the VPN service.
 */
class VpnBridge(
    private val vpnService: LocalVPNService
) : Bridge {

    /**
     * Latest snapshot from setNetworkState; while it is null, or once it reports closed, bind4 and
     * bind6 leave sockets unbound.
     */
    private var networkState: ConnectionMonitor.NetworkSnapshot? = null
    /**
     * Used only on Android Q and later, to map a connection's addresses and ports to a UID.
     */
    private val uidResolver = StatusTracker(vpnService.applicationContext)
    /**
     * Receives UDP and TCP open and close events; when it is null those events are only logged.
     */
    private var openCloseObserver : IOpenCloseTrafficObserver? = null
    fun setNetworkState(newState: ConnectionMonitor.NetworkSnapshot?) {
        networkState = newState
    }

    fun setOpenCloseObserver(observer: IOpenCloseTrafficObserver?) {
        this.openCloseObserver = observer
    }

    companion object {
        private const val TAG = "DEBUG_TEST"
    }

    override fun flow(
        protocol: Int,
        _uid: Long,
        dup: Boolean,
        src: String,
        dest: String,
        realIps: String,
        d: String,
        possibleDomains: String,
        blocklists: String
    ): Mark {
        EvroVioLogger.logDebugDefaultTag("flow: $_uid, $src, $dest, $realIps, $d, $blocklists")

        val source = HostName(src)
        val destination = HostName(dest)

        val localAddr = source.address?.toString() ?: ""
        val localPort = source.port ?: 0
        val remoteAddr = destination.address?.toString() ?: ""
        val remotePort = destination.port ?: 0

        // The UID owning the flow maps it to an Android application
        val uid = resolveUid(_uid, protocol, localAddr, localPort, remoteAddr, remotePort)

        val connectionInfo = buildConnectionInfo(
            context = vpnService.applicationContext,
            uid = uid,
            remoteAddr = remoteAddr,
            remotePort = remotePort,
            protocol = protocol,
            domains = d
        )

        Firewall.getStatus()

        val isBlocked = isBlockedApp(connectionInfo)

        // Eight random alphanumerics serve as the mark's CID, tying this decision to its debug log
        // line.
        val traceId = NetworkUtils.randomAlphanumeric(8)

        if (isBlocked) {
            if (BDUtils.debug) EvroVioLogger.logDebugDefaultTag("flow: received rule: block, returning Ipn.Block, $traceId, $uid")
            // Blocked flows return before anything is forwarded, so observers never see them.
            return createMark(traceId, true)
        }

        // Both forwards run on background coroutines, so flow returns its mark without waiting on
        // observers.
        forwardConnectionInfo(connectionInfo)
        forwardRunningAppName(remoteAddr, connectionInfo.appName)

        return createMark(traceId, false)
    }

    override fun onResponse(
        summary: DNSSummary?
    ) {
        if (summary != null) {
            // Only non-null summaries are recorded; the numeric status is mapped by toStatus and
            // paired with summary.server.
            vpnService.recordTransaction(toStatus(summary.status), summary.server)
        }
    }

    override fun bind4(
        who: String,
        addrPort: String,
        fid: Long
    ) {
        if (networkState?.isClosed() == true) {
            return
        }

        // adoptFd wraps the raw descriptor owned by the network stack. detachFd in finally gives
        // up that ownership again, so this wrapper never closes the descriptor, whether binding
        // succeeded, failed or threw.
        var pfd: ParcelFileDescriptor? = null
        try {
            val state = networkState ?: return
            val networks = state.networks ?: return
            // The socket is bound to the first network in the snapshot that has a reachable IPv4
            // entry; if none qualifies, the socket stays unbound.
            for (network in networks) {
                if (networkState?.ipv4Reachabilities?.any { reach ->
                        reach.network == network && reach.isReachable
                    } == true
                ) {
                    pfd = ParcelFileDescriptor.adoptFd(fid.toInt()) ?: return
                    network.bindSocket(pfd.fileDescriptor)
                    return
                }
            }
        } catch (e: IOException) {
            // An IOException from binding is only logged, and the callback returns normally.
            EvroVioLogger.logErrorDefaultTag("Exception while binding(bind4) the socket for fid: $fid, ${e.message}, $e", )
        } finally {
            pfd?.detachFd()
        }
    }

    override fun bind6(
        who: String,
        addrPort: String,
        fid: Long
    ) {
        if (networkState?.isClosed() == true) return

        var pfd: ParcelFileDescriptor? = null
        try {
            val state = networkState ?: return
            // Same selection as bind4, but checked against IPv6 reachability: the first reachable
            // network wins.
            for (network in state.networks ?: return) {
                if (networkState?.ipv6Reachabilities?.any { reach ->
                        reach.network == network && reach.isReachable
                    } == true
                ) {
                    pfd = ParcelFileDescriptor.adoptFd(fid.toInt())
                    val descriptor = pfd ?: return
                    EvroVioLogger.logInfoDefaultTag("bind6: network is reachable via ICMP")
                    network.bindSocket(descriptor.fileDescriptor)
                    return
                }
            }
        } catch (e: IOException) {
            EvroVioLogger.logErrorDefaultTag("Exception while binding(bind6) the socket for fid: $fid, ${e.message}, $e")
        } finally {
            pfd?.detachFd()
        }
    }

    /**
     * Only sockets from the caller named "Exit" are passed to the service's protect; all others
     * are ignored.
     */
    override fun protect(who: String?, fd: Long) {
        if(who != "Exit") {
            return
        }

        vpnService.protect(fd.toInt())
    }

    override fun route(
        src: String?,
        dst: String?,
        realDsts: String?,
        domains: String?,
        blocklists: String?
    ): Tab {
        // Every route request gets a fresh default Tab, whatever its arguments.
        return Tab()
    }

    override fun onProxiesStopped() {
        EvroVioLogger.logDebugWithTag("GoBridge", "Proxies Stopped")
    }

    override fun onComplete(summary: ServerSummary?) {

    }

    override fun onSocketClosed(summary: SocketSummary?) {

    }

    /**
     * Levels 0 to 4 map from verbose up to error; any other level is dropped without logging.
     */
    override fun log(level: Int, msg: String) {
        when (level) {
            0 -> EvroVioLogger.logVerboseWithTag("FIRESTACK_TAG", msg)
            1 -> EvroVioLogger.logDebugWithTag("FIRESTACK_TAG", msg)
            2 -> EvroVioLogger.logInfoWithTag("FIRESTACK_TAG", msg)
            3 -> EvroVioLogger.logWarnWithTag("FIRESTACK_TAG", msg)
            4 -> EvroVioLogger.logErrorWithTag("FIRESTACK_TAG", msg)
        }

    }


    override fun onProxyAdded(id: String?) {
        EvroVioLogger.logDebugWithTag("GoBridge", "Proxy Added: $id")
    }

    override fun onProxyRemoved(id: String?) {
        EvroVioLogger.logDebugWithTag("GoBridge", "Proxy Removed: $id")
    }

    override fun onDNSAdded(id: String?) {
        EvroVioLogger.logDebugWithTag("GoBridge", "DNS Added: $id")
    }

    override fun onDNSRemoved(id: String?) {
        EvroVioLogger.logDebugWithTag("GoBridge", "DNS Removed: $id")
    }

    override fun onDNSStopped() {
        EvroVioLogger.logDebugWithTag("GoBridge", "DNS Stopped")
    }

    override fun onQuery(
        fqnd: String?,
        qtype: Long
    ): DNSOpts {
        // The queried name and type are ignored, and every query gets the same options from
        // createDnsOpts.
        return createDnsOpts()
    }

    override fun onUDPSocketClosed(
        updSocketSummary: UDPSocketSummary?,
        udpSocketConnMoment: UDPSocketConnMoment?
    ) {
        EvroVioLogger.logDebugDefaultTag("UDP close -> $udpSocketConnMoment")
        // Events without a connection moment are logged but not forwarded.
        val moment = udpSocketConnMoment ?: return
        openCloseObserver?.connectionClosed(moment.remoteAddr, moment.moment)
    }

    override fun onUDPSocketOpened(
        udpSocketConnMoment: UDPSocketConnMoment?
    ) {
        EvroVioLogger.logDebugDefaultTag("UDP open -> $udpSocketConnMoment")
        val moment = udpSocketConnMoment ?: return
        openCloseObserver?.connectionOpen(moment.remoteAddr, moment.moment)
    }

    override fun onTCPSocketClosed(
        tcpSocketSummary: TCPSocketSummary?,
        tcpSocketConnMoment: TCPSocketConnMoment?
    ) {
        EvroVioLogger.logDebugDefaultTag("TCP close -> $tcpSocketConnMoment")
        val moment = tcpSocketConnMoment ?: return
        openCloseObserver?.connectionClosed(moment.remoteAddr, moment.moment)
    }

    override fun onTCPSocketOpened(
        tcpSocketConnMoment: TCPSocketConnMoment?
    ) {
        EvroVioLogger.logDebugDefaultTag("TCP open -> $tcpSocketConnMoment")
        val moment = tcpSocketConnMoment ?: return
        openCloseObserver?.connectionOpen(moment.remoteAddr, moment.moment)
    }

    /**
     * Matching is by substring in either direction. A blocked entry "com.example" matches the
     * package "com.example.app", and an entry "com.example.app.pro" also matches
     * "com.example.app". The first match logs and ends the scan.
     */
    private fun isBlockedApp(connectionInfo: ConnectionInfo): Boolean {
        val blockedApps = BlockedAppsRepository.blockedApps
        for (blockedApp in blockedApps) {
            val matches = blockedApp.contains(connectionInfo.packageName) ||
                    connectionInfo.packageName.contains(blockedApp)
            if (matches) {
                EvroVioLogger.logDebugWithTag(
                    "FIREWALL",
                    "Blocked app: ${connectionInfo.packageName} -> ${connectionInfo.appName}"
                )
                return true
            }
        }
        return false
    }

    private fun forwardConnectionInfo(connectionInfo: ConnectionInfo) {
        // Each call launches on a new IO scope; if the service has no traffic observer, the
        // coroutine does nothing.
        CoroutineScope(Dispatchers.IO).launch {
            vpnService.getTrafficObserver()?.run {
                EvroVioLogger.logDebugDefaultTag("Sending connection info $connectionInfo")
                incomingTraffic(connectionInfo)
            }
        }
    }

    private fun forwardRunningAppName(dst: String, appName: String) {
        CoroutineScope(Dispatchers.IO).launch {
            // Pairs the remote address with the app name for the service's own open/close
            // observer, not for openCloseObserver set on this bridge.
            vpnService.getOpenCloseTrafficObserver()?.run {
                runningAppName(dst, appName)
            }
        }
    }

    private fun buildConnectionInfo(
        context: Context,
        uid: Int,
        remoteAddr: String,
        remotePort: Int,
        protocol: Int,
        domains: String?
    ): ConnectionInfo {
        val appData = AppInfoResolver.getInstance(context).resolveAppData(uid, context)
        // Only the first comma-separated domain is kept, so "a.com,b.com" gives "a.com". An empty
        // string gives an empty domain; only null logs "NO DOMAINS" and leaves the domain null.
        val domain = domains?.split(",")?.firstOrNull() ?: run {
            EvroVioLogger.logErrorWithTag(TAG, "NO DOMAINS")
            null
        }
        return ConnectionInfo(
            appData.appName,
            appData.packageName,
            uid,
            remoteAddr,
            remotePort,
            protocol,
            domain
        )
    }

    private fun createMark(traceId: String, block: Boolean): Mark {
        return Mark().apply {
            // PID carries the decision as "Block" or "Base", and CID carries the trace id.
            setPID(if (block) "Block" else "Base")
            setCID(traceId)
        }
    }

    private fun toStatus(status: Long): ResponseStatus {
        // Status codes 0 to 5 map to fixed states; any other value, such as 7, becomes
        // INTERNAL_ERROR.
        return when (status) {
            0L -> ResponseStatus.START
            1L -> ResponseStatus.COMPLETE
            2L -> ResponseStatus.SEND_FAIL
            3L -> ResponseStatus.NO_RESPONSE
            4L -> ResponseStatus.BAD_QUERY
            5L -> ResponseStatus.BAD_RESPONSE
            else -> ResponseStatus.INTERNAL_ERROR
        }
    }

    private fun resolveUid(
        fallbackUid: Long,
        protocol: Int,
        localAddr: String,
        localPort: Int,
        remoteAddr: String,
        remotePort: Int
    ): Int {
        // From Android Q the UID is looked up from the connection's protocol, addresses and ports;
        // earlier versions use the UID supplied with the flow.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uidResolver.resolve(protocol, localAddr, localPort, remoteAddr, remotePort)
        } else {
            fallbackUid.toInt()
        }
    }

    private fun createDnsOpts(): DNSOpts {
        // Sets an empty IP CSV, a TID CSV of "Preferred" and a PID of "Base", matching the Base
        // mark that flow returns for allowed traffic.
        return DNSOpts().apply {
            setIPCSV("")
            setTIDCSV("Preferred")
            setPID("Base")
        }
    }


}
