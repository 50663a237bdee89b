package com.lantavia.webprotectiondns.sdk.internal.service

import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.HandlerThread
import android.os.Looper
import network.handler.NetworkRequestHandler

/**
 * Watches the device's networks for the VPN service. Changes are worked out one at a time on a
 * handler thread (NetworkRequestHandler), which tells the listener the networks the tunnel's
 * sockets may use, or that none is left.
 */
class ConnectionMonitor(context: Context, private val listener: NetworkListener) {

    interface NetworkListener {
        fun onUnderlyingNetworksChanged(networks: NetworkSnapshot)

        fun onFailedConnection()

        fun onNetworkChanged(snapshot: NetworkSnapshot) = onUnderlyingNetworksChanged(snapshot)

        fun onNetworkLost() = onFailedConnection()
    }

    /** What a queued change asks for: a forced refresh, and whether reachability is probed. */
    class HandlerObj(val isForceUpdate: Boolean, val isAuto: Boolean)

    class NetworkLinkProperties(val network: Network, val linkProperties: LinkProperties, val isAuto: Boolean)

    data class NetworkReachability(val network: Network, val isReachable: Boolean)

    /**
     * The networks in use, the reachable IPv4 and IPv6 ones among them, and when this was taken.
     * It is closed once the monitor stops.
     */
    class NetworkSnapshot(
        val networks: LinkedHashSet<Network>?,
        val ipv4Reachabilities: Set<NetworkReachability>,
        val ipv6Reachabilities: Set<NetworkReachability>,
        val isDefaultOnly: Boolean,
        val isActiveMetered: Boolean,
        val timestamp: Long
    ) {
        @Volatile
        private var closed = false

        fun isClosed(): Boolean = closed

        internal fun close() {
            closed = true
        }
    }

    private val appContext = context.applicationContext
    private val connectivityManager =
        appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private var thread: HandlerThread? = null
    private var handler: NetworkRequestHandler? = null
    private var lastSnapshot: NetworkSnapshot? = null

    private val relay = object : NetworkListener {
        override fun onUnderlyingNetworksChanged(networks: NetworkSnapshot) {
            synchronized(this@ConnectionMonitor) {
                if (Looper.myLooper() != thread?.looper) {
                    networks.close()
                    return
                }
                lastSnapshot?.close()
                lastSnapshot = networks
                listener.onUnderlyingNetworksChanged(networks)
            }
        }

        override fun onFailedConnection() {
            listener.onFailedConnection()
        }
    }

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            post(1, HandlerObj(isForceUpdate = false, isAuto = false))
        }

        override fun onLost(network: Network) {
            post(1, HandlerObj(isForceUpdate = false, isAuto = false))
        }

        override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
            post(2, HandlerObj(isForceUpdate = false, isAuto = false))
        }

        override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
            post(3, NetworkLinkProperties(network, linkProperties, false))
        }
    }

    private fun post(what: Int, obj: Any) {
        handler?.let { it.sendMessage(it.obtainMessage(what, obj)) }
    }

    @Synchronized
    fun start() {
        if (thread != null) {
            return
        }
        val handlerThread = HandlerThread("ConnectionMonitor").also { it.start() }
        thread = handlerThread
        handler = NetworkRequestHandler(appContext, handlerThread.looper, relay)
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
            .build()
        connectivityManager.registerNetworkCallback(request, callback)
        post(1, HandlerObj(isForceUpdate = true, isAuto = false))
    }

    @Synchronized
    fun stop() {
        val handlerThread = thread ?: return
        try {
            connectivityManager.unregisterNetworkCallback(callback)
        } catch (e: IllegalArgumentException) {
            // the callback was not registered
        }
        handlerThread.quitSafely()
        thread = null
        handler = null
        lastSnapshot?.close()
    }
}
