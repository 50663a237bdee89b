package com.lantavia.websecurity

/**
 * This interface will be used by WebSecurity to notify about scanned urls
 */
interface IEventHandler
{
    /**
     * This method provides the scan result as the view has informed the app that the Webpage has changed
     */
    fun notifyEvent(result: ResultInfo)

    /**
     * Sends the scan result information to Security Center.
     * @param result - the object with all the information that should be send
     */
    fun sendToSecurityCenter(result: ResultInfo)
}
