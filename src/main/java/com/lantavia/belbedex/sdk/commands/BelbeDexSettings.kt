package com.lantavia.belbedex.sdk.commands

import android.app.Notification

object BelbeDexSettings {
    /**
     * Reading this before BelbeDexModule.init throws UninitializedPropertyAccessException.
     */
    lateinit var notif: Notification
    /**
     * Stays -1 until init stores the real id.
     */
    var notifId: Int = -1
}
