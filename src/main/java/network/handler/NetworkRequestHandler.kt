/*
 * Keeps a record of the usable non-VPN networks and of which of them have reachable IPv4 and IPv6
 * addresses, and updates it on a looper thread from three kinds of message. handleMessage sends
 * message 1 to a refresh of the default network only, message 2 to a refresh of every network, and
 * message 3 to adding one network's link addresses to the tracked sets. A refresh rebuilds
 * currentNetworks through findValidNetworks and compares it with the previous set. On a change or
 * a forced update, it rebuilds the IPv4 and IPv6 sets and informs networkListener. In auto mode
 * each address starts a race of three reachability probes, and that race blocks the handler thread
 * until one probe finishes.
 */
package network.handler

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.TrafficStats
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.system.OsConstants
import app.evrovio.logging.EvroVioLogger
import com.lantavia.webprotectiondns.sdk.internal.service.ConnectionMonitor.HandlerObj
import com.lantavia.webprotectiondns.sdk.internal.service.ConnectionMonitor.NetworkLinkProperties
import com.lantavia.webprotectiondns.sdk.internal.service.ConnectionMonitor.NetworkListener
import com.lantavia.webprotectiondns.sdk.internal.service.ConnectionMonitor.NetworkReachability
import com.lantavia.webprotectiondns.sdk.internal.service.ConnectionMonitor.NetworkSnapshot
import com.google.common.collect.Sets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.selects.select
import webfilter.NetworkUtils

/**
 * Every method runs on the looper's thread through handleMessage, so the mutable sets below are
 * read and written from that one thread only.
 */
internal class NetworkRequestHandler(
    context: Context,
    looper: Looper,
    private val networkListener: NetworkListener
) : Handler(looper) {

    /**
     * The refreshes replace these two sets wholesale, while message 3 only adds to them, so
     * entries from link-property updates stay until the next refresh.
     */
    private var ipv4Networks: MutableSet<NetworkReachability> = mutableSetOf()
    private var ipv6Networks: MutableSet<NetworkReachability> = mutableSetOf()
    /**
     * The last accepted set of valid networks, empty at first; an empty set makes notifyListener
     * report the loss of connectivity.
     */
    private var currentNetworks: LinkedHashSet<Network> = linkedSetOf()
    /**
     * Taken from the application context, so the manager does not hold on to a shorter-lived
     * context.
     */
    private val connectivityManager = context.applicationContext.getSystemService(
        Context.CONNECTIVITY_SERVICE
    ) as ConnectivityManager

    /** Checks the given network with three IPv4 probes run with async.
     * A race between these three requests, the fastest method to return is the one we are waiting for.
     * [network] The network to be checked */
    private fun checkIpv4Reachability(
        network: Network,
    ): Boolean = runBlocking {
        // the first IPv4 probe to complete decides whether the network is reachable
        coroutineScope {
            val ipAddresses = listOf<String>(
                "216.239.32.27", "104.16.132.229", "44.235.246.155"
            )
            // select returns the value of whichever async finishes first, even if that value is
            // false; a fast failing probe therefore decides the result over a slower successful
            // one.
            val raceWinner = select<Boolean> {
                async(Dispatchers.IO) { isHostReachable(network, ipAddresses[0]) }.onAwait { result -> result }
                async(Dispatchers.IO) { isHostReachable(network, ipAddresses[1]) }.onAwait { result -> result }
                async(Dispatchers.IO) { isHostReachable(network, ipAddresses[2]) }.onAwait { result -> result }
            }
            // Cancels the probes that lost the select; the scope still returns the winner's result.
            coroutineContext.cancelChildren()
            raceWinner
        }
    }

    /**
     * Works like checkIpv4Reachability but uses three IPv6 targets; runBlocking keeps the handler
     * thread waiting until the first probe completes.
     */
    private fun checkIpv6Reachability(
        network: Network,
    ): Boolean = runBlocking {
        // the first IPv6 probe to complete decides whether the network is reachable
        coroutineScope {
            val ipAddresses = listOf<String>(
                "2001:4860:4802:32::1b", "2606:4700::6810:84e5", "2606:4700:3033::ac43:a21b"
            )
            val raceWinner = select<Boolean> {
                async(Dispatchers.IO) { isHostReachable(network, ipAddresses[0]) }.onAwait { result -> result }
                async(Dispatchers.IO) { isHostReachable(network, ipAddresses[1]) }.onAwait { result -> result }
                async(Dispatchers.IO) { isHostReachable(network, ipAddresses[2]) }.onAwait { result -> result }
            }
            // Cancels the two slower probes once a winner is known; the coroutineScope still waits
            // for their cancellation before it returns.
            coroutineContext.cancelChildren()
            raceWinner
        }
    }

    private fun isHostReachable(network: Network, host: String): Boolean {
        try {
            // Tags the sockets opened by this thread with the thread id so that their traffic can
            // be attributed in traffic statistics; for example, thread id 42 gives tag 42.
            TrafficStats.setThreadStatsTag(Thread.currentThread().id.clampToInt())
            val inetAddress = network.getByName(host)
            // Waits up to 1000 ms for the host to answer; any exception is logged and treated as
            // unreachable.
            return inetAddress.isReachable(1000)
        } catch (e: Exception) {
            EvroVioLogger.logErrorDefaultTag("caught during isReachable: ${e.message}")
        }
        return false
    }

    // values outside the Int range fall back to 10000
    private fun Long.clampToInt(): Int = when {
        // Thread ids are Long but the stats tag is Int, so ids that do not fit in an Int map to
        // the fixed value instead of being truncated.
        this < Int.MIN_VALUE -> 10000
        this > Int.MAX_VALUE -> 10000
        else -> this.toInt()
    }

    /**
     * Returns the default network first (LinkedHashSet keeps insertion order), then, when
     * trackAllNetworks is true, every other network that has internet capability and no VPN
     * transport.
     */
    private fun findValidNetworks(networkBeforeDisconnect: Network?, trackAllNetworks: Boolean): LinkedHashSet<Network> {
        val networks = linkedSetOf<Network>()
        if (networkBeforeDisconnect != null) {
            // Comparing with true and false excludes networks whose capabilities come back null,
            // for example after a SecurityException.
            if (hasInternetCapability(networkBeforeDisconnect) == true && hasVpnTransport(networkBeforeDisconnect) == false) {
                networks.add(networkBeforeDisconnect)
            }
        }
        if (!trackAllNetworks) {
            //only the default network is tracked
            return networks
        }
        // Get all networks, including the default network
        val allNetworks = connectivityManager.allNetworks

        // Networks are matched by networkHandle, so the default network is not added a second
        // time.
        for (network in allNetworks) {
            // Skip the default network as it's already added
            if (networkBeforeDisconnect == null
                || network.networkHandle != networkBeforeDisconnect.networkHandle) {
                // check if the network has internet capability and is not a VPN
                if (hasInternetCapability(network) == true
                    && hasVpnTransport(network) == false) {
                    networks.add(network)
                }
            }
        }
        return networks
    }

    private fun hasNetworkChanged(
        currentNetworks: LinkedHashSet<Network>,
        newNetworks: LinkedHashSet<Network>,
    ): Boolean {
        // Order is ignored: current {A,B} and new {B,C} give difference {A,C}, so a change is
        // reported, while {A,B} and {B,A} give an empty difference.
        val difference: MutableSet<Network> = Sets.symmetricDifference(currentNetworks, newNetworks)
        return difference.isNotEmpty()
    }

    /**
     * Returns null rather than false when capabilities are unavailable, so callers compare with
     * true or false explicitly.
     */
    private fun hasInternetCapability(network: Network) = getNetworkCapabilities(network)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)

    private fun notifyListener(
        isDefaultOnly: Boolean,
        isActiveMetered: Boolean,
    ) {
        EvroVioLogger.logInfoDefaultTag("inform listener on network change: ${currentNetworks.size}, is all network: ${!isDefaultOnly}")
        // A non-empty set produces a snapshot stamped with elapsedRealtime, which does not jump
        // when the wall clock is changed.
        if(currentNetworks.isNotEmpty()) {
            val snapshot =
                NetworkSnapshot(
                    currentNetworks, ipv4Networks, ipv6Networks, isDefaultOnly,
                    isActiveMetered, SystemClock.elapsedRealtime()
                )
            networkListener.onNetworkChanged(snapshot)
        }else {
            networkListener.onNetworkLost()
        }
    }

    private fun isActiveNetworkMetered() = connectivityManager.isActiveNetworkMetered

    private fun hasVpnTransport(network: Network) = getNetworkCapabilities(network)?.hasTransport(NetworkCapabilities.TRANSPORT_VPN)

    /**
     * Handles message 1: it considers only the active network, so currentNetworks holds at most
     * one entry afterwards.
     */
    private fun onConnectedNetwork(handlerObj: HandlerObj) {
        val defaultNetwork = connectivityManager.activeNetwork
        val networkCapabilities = getNetworkCapabilities(defaultNetwork)
        val isActiveMetered = isActiveNetworkMetered()
        //just refresh the current active network in default scope
        val allKnownNetworks = findValidNetworks(defaultNetwork, false)
        val networksChanged = hasNetworkChanged(currentNetworks, allKnownNetworks)
        // The label is used only for the log line; VPN is checked first, so a VPN running over
        // WiFi is logged as VPN.
        val connectionString = networkCapabilities.run {
            if (this?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true) "VPN"
            else if (this?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true) "WiFi"
            else if (this?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true) "Cellular"
            else "Unknown"
        }
        EvroVioLogger.logInfoDefaultTag("Connected network: $connectionString, " +
            "Is new network? $networksChanged, " +
            "is force update? ${handlerObj.isForceUpdate}, is auto? ${handlerObj.isAuto}")
        // A forced update repopulates and notifies even when the set of networks is unchanged.
        if (networksChanged || handlerObj.isForceUpdate) {
            this.currentNetworks = allKnownNetworks
            repopulateTrackedNetworks(handlerObj.isAuto, currentNetworks)
            // The listener is told isDefaultOnly true because only the active network was
            // examined.
            notifyListener(true, isActiveMetered)
        }
    }

    /**
     * Handles message 2: it examines every network and reports isDefaultOnly false to the
     * listener.
     */
    private fun onAvailableNetworksChanged(handlerObj: HandlerObj) {
        val defaultNetwork = connectivityManager.activeNetwork
        val isActiveMetered = isActiveNetworkMetered()
        val allKnownNetworks = findValidNetworks(defaultNetwork, true)
        val networksChanged = hasNetworkChanged(currentNetworks, allKnownNetworks)
        EvroVioLogger.logInfoDefaultTag("process message MESSAGE_AVAILABLE_NETWORK, $currentNetworks,$allKnownNetworks. " +
            "isNewNetwork: $networksChanged, force update is ${handlerObj.isForceUpdate}, is auto? ${handlerObj.isAuto}")
        if (networksChanged || handlerObj.isForceUpdate) {
            this.currentNetworks = allKnownNetworks
            repopulateTrackedNetworks(handlerObj.isAuto, currentNetworks)
            notifyListener(false, isActiveMetered)
        }
    }

    /**
     * Execute query to update the IPv4 and IPv6 Addresses in the network.
     * Unless auto, it ignores addresses that are not of universe scope; when auto, it executes the
     * [checkIpv6Reachability] for IPv6 and [checkIpv4Reachability] for IPv4.
     *
     * @param networkLinkProperties contains the [android.net.LinkProperties]
     */
    private fun onLinkPropertiesChanged(networkLinkProperties: NetworkLinkProperties) {
        val linkProperties = networkLinkProperties.linkProperties
        val network = networkLinkProperties.network
        val isAuto = networkLinkProperties.isAuto
        // A null capability result passes this check because it is neither false nor true, so such
        // a network is still processed.
        if (hasInternetCapability(network) == false
            || hasVpnTransport(network) == true) { //silently ignore if we have VPN transport
            return
        }
        // Each qualifying address runs its own probe race, so a network with two IPv6 addresses is
        // probed twice, one race after the other.
        linkProperties.linkAddresses.forEach {
            //only get real addresses, don't deal with local addresses
            if (isAuto || it.scope == OsConstants.RT_SCOPE_UNIVERSE) {
                // Any address whose text is not recognised as IPv6, including a null host address
                // turned into an empty string, goes to the IPv4 set.
                val ipAddress = it.address.hostAddress ?: ""
                if (NetworkUtils.helpers.isIpv6Address(ipAddress)) {
                    // Outside auto mode the reachability flag is always true without probing; in
                    // auto mode it is the result of the probe race.
                    ipv6Networks.add(
                        NetworkReachability(
                            network,
                            (isAuto && checkIpv6Reachability(
                                network
                            )) || !isAuto
                        )
                    )
                } else {
                    ipv4Networks.add(
                        NetworkReachability(
                            network,
                            (isAuto && checkIpv4Reachability(
                                network
                            )) || !isAuto
                        )
                    )
                }
            }
        }
    }

    /**
     * Builds new sets in local variables and assigns them to the fields only at the end, so the
     * previous sets are replaced, not merged.
     */
    private fun repopulateTrackedNetworks(isAuto: Boolean, allKnownNetworks: LinkedHashSet<Network>) {
        val ipv6Networks = mutableSetOf<NetworkReachability>()
        val ipv4Networks = mutableSetOf<NetworkReachability>()
        allKnownNetworks.forEach {
            // Networks with no link properties, for example ones that disconnected after the scan,
            // are skipped.
            val linkProperties =
                connectivityManager.getLinkProperties(it)
                    ?: return@forEach
            linkProperties.linkAddresses.forEach { linkAddress ->
                //only get real addresses, don't deal with local addresses
                if (isAuto || linkAddress.scope == OsConstants.RT_SCOPE_UNIVERSE) {
                    val ipAddress = linkAddress.address.hostAddress ?: ""
                    if (NetworkUtils.helpers.isIpv6Address(ipAddress)) {
                        ipv6Networks += NetworkReachability(
                            it,
                            (isAuto && checkIpv6Reachability(
                                it
                            )) || !isAuto
                        )
                    } else {
                        ipv4Networks += NetworkReachability(
                            it,
                            (isAuto && checkIpv4Reachability(
                                it
                            )) || !isAuto
                        )
                    }
                }
            }
        }
        this.ipv6Networks = ipv6Networks
        this.ipv4Networks = ipv4Networks
        EvroVioLogger.logDebugDefaultTag("repopulate tracked network for IPv6: $ipv6Networks, Ipv4: $ipv4Networks")
    }

    /**
     * Turns a SecurityException into null, so the capability helpers yield null instead of
     * throwing.
     */
    private fun getNetworkCapabilities(network: Network?): NetworkCapabilities? {
        return try {
            connectivityManager.getNetworkCapabilities(network)
        } catch (se: SecurityException) {
            null
        }
    }

    override fun handleMessage(msg: Message) {
        // Any other message code is ignored; each branch casts msg.obj to the type its handler
        // expects.
        when(msg.what) {
            1 -> {
                onConnectedNetwork(msg.obj as HandlerObj)
            }

            2 -> {
                onAvailableNetworksChanged(msg.obj as HandlerObj)
            }

            3 -> {
                onLinkPropertiesChanged(msg.obj as NetworkLinkProperties)
            }
        }
    }

}
