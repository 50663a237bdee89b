/*
 * Permissions that CMD_GET_MISSING_PERMISSIONS can report as missing.
 */
package com.lantavia.zenlavex.sdk.commands

enum class ZenlaVexPermission {
    SMS,
    NOTIFICATION_ACCESS
}
