/*
 * Permissions that CMD_GET_MISSING_PERMISSIONS can report as missing.
 */
package com.lantavia.belbedex.sdk.commands

enum class BelbeDexPermission {
    ACCESSIBILITY
}
