/*
 * Declares account calls for groups, account info and switching context; each call reports its
 * outcome through a callback receiving an EvroVioResponse rather than returning it.
 */
package com.lantavia.evrovio.sdk.cloudcomm

import com.lantavia.evrovio.sdk.core.EvroVioResponse

interface CloudAccountInterface {
    fun getGroups(callback: (EvroVioResponse<*, *>) -> Unit)
    fun getAccountInfo(callback: (EvroVioResponse<*, *>) -> Unit)
    fun switchContext(contextId: String, callback: (EvroVioResponse<*, *>) -> Unit)
}
