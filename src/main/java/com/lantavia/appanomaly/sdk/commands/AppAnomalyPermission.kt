/*
 * Permissions that CMD_GET_MISSING_PERMISSIONS can report; ACCESSIBILITY is the only one.
 */
package com.lantavia.appanomaly.sdk.commands

enum class AppAnomalyPermission {
    ACCESSIBILITY
}
