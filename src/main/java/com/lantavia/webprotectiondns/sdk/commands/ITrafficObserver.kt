/*
 * Single-method callback that receives ConnectionInfo for incoming traffic.
 */
package com.lantavia.webprotectiondns.sdk.commands

/**
 * Traffic observer
 */
interface ITrafficObserver {
    fun incomingTraffic(connectionInfo: ConnectionInfo)
}
