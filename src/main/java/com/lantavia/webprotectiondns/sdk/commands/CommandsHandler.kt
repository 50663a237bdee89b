/*
 * Contract for acting on web-protection commands: each of the twelve methods takes its own
 * WEB_PROTECTION command type, covering start, stop and pause, status, threat, category and report
 * queries, VPN permission, profile checks and whitelist edits; all return nothing, so any answer
 * must travel another way.
 */
package com.lantavia.webprotectiondns.sdk.commands

interface CommandsHandler {
    fun stopProtection(cmd: WEB_PROTECTION.CMD_STOP_PROTECTION)
    fun startProtection(cmd: WEB_PROTECTION.CMD_START_PROTECTION)
    fun pauseProtection(cmd: WEB_PROTECTION.CMD_PAUSE_PROTECTION)
    fun getStatus(cmd: WEB_PROTECTION.CMD_GET_STATUS)
    fun getTopCategories(cmd: WEB_PROTECTION.CMD_GET_TOP_CATEGORIES)
    fun getThreats(cmd: WEB_PROTECTION.CMD_GET_THREATS)
    fun requestVPNPermission(cmd: WEB_PROTECTION.CMD_REQUEST_VPN_PERMISSION)
    fun addWhitelistDomains(cmd: WEB_PROTECTION.CMD_ADD_WHITELIST_DOMAINS)
    fun removeWhitelistDomains(cmd: WEB_PROTECTION.CMD_REMOVE_WHITELIST_DOMAINS)
    fun getWhitelistedDomains(cmd: WEB_PROTECTION.CMD_GET_WHITELIST_DOMAINS)
    fun getScanReport(cmd: WEB_PROTECTION.CMD_GET_SCAN_REPORT)
    fun getProfileInstalled(cmd: WEB_PROTECTION.CMD_PROFILE_INSTALLED)
}
