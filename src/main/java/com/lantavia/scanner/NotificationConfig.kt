/*
 * Process-wide holder for a notification and its id; both start null.
 */
package com.lantavia.scanner

import android.app.Notification

object NotificationConfig {
    var notif : Notification? = null
    var id : Int? = null
}
