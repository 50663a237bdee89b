package com.lantavia.webprotectiondns.sdk.commands

/**
 * Traffic observer for opened and closed connections
 */
interface IOpenCloseTrafficObserver {
    /**
     * All three callbacks identify the connection only by its ip string.
     */
    fun connectionOpen(ip:String, timestamp:Long)
    fun connectionClosed(ip:String, timestamp:Long)
    fun runningAppName(ip:String, appName:String)
}
