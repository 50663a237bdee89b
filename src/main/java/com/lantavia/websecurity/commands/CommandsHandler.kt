/*
 * Routes each web-security command to the matching WebSecurityManager or WebSecurity call and
 * hands the response to the command's callback. sendWebSecurityCommand is the single entry point;
 * each private handler calls the manager synchronously, logs the response through the command,
 * then invokes the callback, so logging happens before the caller sees the result. URL scans
 * instead go through WebSecurity's scanUrl with a completion lambda.
 */
package com.lantavia.websecurity.commands

import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.websecurity.WebSecurity
import com.lantavia.websecurity.viewmodel.WebSecurityManager

object CommandsHandler
{
    // The manager result is already an EvroVioResponse, so it is forwarded as-is, whether success
    // or error.
    private fun sendStartCommand(cmd: WEB_SECURITY.CMD_START)
    {
        val callback = cmd.callback
        val result = WebSecurityManager.start()
        cmd.log(result)
        callback(result)
    }

    private fun sendStopCommand(cmd: WEB_SECURITY.CMD_STOP)
    {
        val callback = cmd.callback
        val result = WebSecurityManager.stop()
        cmd.log(result)
        callback(result)
    }

    private fun sendGetMissingPermissionsCommand(cmd: WEB_SECURITY.CMD_GET_MISSING_PERMISSIONS)
    {
        val callback = cmd.callback
        val permissions = WebSecurityManager.getMissingPermissions()
        cmd.log(permissions)
        callback(permissions)
    }

    private fun sendGetStatusCommand(cmd: WEB_SECURITY.CMD_GET_STATUS)
    {
        val callback = cmd.callback
        val status = WebSecurityManager.getStatus()
        cmd.log(status)
        callback(status)
    }

    private fun sendGetSupportedBrowsersCommand(cmd: WEB_SECURITY.CMD_GET_SUPPORTED_BROWSERS)
    {
        val callback = cmd.callback
        val supportedBrowsers = WebSecurityManager.getSupportedBrowsers()
        cmd.log(supportedBrowsers)
        callback(supportedBrowsers)
    }

    // The callback fires inside scanUrl's completion lambda, so it may run after this method
    // returns; the result is always wrapped in Success, with no error path here.
    private fun sendScanCommand(cmd: WEB_SECURITY.CMD_SCAN_URL)
    {
        WebSecurity.getInstance().scanUrl(cmd.url) { result ->
            val callback = cmd.callback
            val response = EvroVioResponse.Success(result)
            cmd.log(response)
            callback(response)
        }
    }

    private fun sendInsertWhitelistCommand(cmd: WEB_SECURITY.CMD_INSERT_WHITELIST)
    {
        val callback = cmd.callback
        val result = WebSecurityManager.insertWhitelist(cmd.url)
        cmd.log(result)
        callback(result)
    }

    // WEB_SECURITY is open, not sealed, so this when has no else; a command of any other subclass
    // falls through silently and its callback is never invoked.
    fun sendWebSecurityCommand(cmd: WEB_SECURITY<*>)
    {
        when (cmd)
        {
            is WEB_SECURITY.CMD_START -> sendStartCommand(cmd)
            is WEB_SECURITY.CMD_STOP -> sendStopCommand(cmd)
            is WEB_SECURITY.CMD_GET_STATUS -> sendGetStatusCommand(cmd)
            is WEB_SECURITY.CMD_GET_MISSING_PERMISSIONS -> sendGetMissingPermissionsCommand(cmd)
            is WEB_SECURITY.CMD_GET_SUPPORTED_BROWSERS -> sendGetSupportedBrowsersCommand(cmd)
            is WEB_SECURITY.CMD_SCAN_URL -> sendScanCommand(cmd)
            is WEB_SECURITY.CMD_INSERT_WHITELIST -> sendInsertWhitelistCommand(cmd)
        }
    }
}
