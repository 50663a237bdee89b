/*
 * Shared notification and id, filled in by AppAnomalyModule.init; notifId is -1 before that.
 */
package com.lantavia.appanomaly.sdk.commands

import android.app.Notification

object AppAnomalySettings {
    lateinit var notif: Notification
    var notifId = -1
}
