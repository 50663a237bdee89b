/*
 * Lets one tunnel feature ask another, through a registered listener, whether it may start or
 * stop. The answer goes to a callback on the main dispatcher. Each slot holds one listener, and a
 * new registration replaces the old one.
 */
package com.lantavia.evrovio.sdk.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object TunnelBridge {

    interface TunnelBridgeListener {
        suspend fun canStart(): Boolean
    }

    private val scope = CoroutineScope(Dispatchers.Main)
    private var nccBridgeListener: TunnelBridgeListener? = null
    private var vpnBridgeListener: TunnelBridgeListener? = null
    private var wpBridgeListener: TunnelBridgeListener? = null

    fun setNCCListener(listener: TunnelBridgeListener) {
        nccBridgeListener = listener
    }

    fun setVPNListener(listener: TunnelBridgeListener) {
        vpnBridgeListener = listener
    }

    fun setWPListener(listener: TunnelBridgeListener) {
        wpBridgeListener = listener
    }

    fun startVPN(result: (Boolean) -> Unit) {
        scope.launch {
            // Starting the VPN asks the WP listener. If no listener is set, the answer defaults to
            // true.
            val canStart = wpBridgeListener?.canStart() ?: true
            result(canStart)
        }
    }

    fun startWP(result: (Boolean) -> Unit) {
        scope.launch {
            // This is the mirror case, where the VPN listener decides whether WP may start.
            val canStart = vpnBridgeListener?.canStart() ?: true
            result(canStart)
        }
    }

    fun stopNCC(result: (Boolean) -> Unit) {
        scope.launch {
            // Stopping NCC calls canStart on the NCC listener and also defaults to true when no
            // listener is set.
            val canStop = nccBridgeListener?.canStart() ?: true
            result(canStop)
        }
    }
}
