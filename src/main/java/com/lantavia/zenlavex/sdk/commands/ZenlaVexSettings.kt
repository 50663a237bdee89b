package com.lantavia.zenlavex.sdk.commands

import android.app.Notification

object ZenlaVexSettings {
    /**
     * Reading this before ZenlaVexModule.init sets it throws; notificationId stays -1 until then.
     */
    lateinit var notification: Notification
    var notificationId = -1
}
