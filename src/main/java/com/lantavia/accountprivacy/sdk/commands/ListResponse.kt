package com.lantavia.accountprivacy.sdk.commands

/**
 * Answer of CMD_LIST: the monitored accounts with the limits the cloud last reported.
 */
class ListResponse {
    var scanLimit: Int = 0
    var inventoryLimit: Int = 0
    var inventory: List<Account>? = null
}
