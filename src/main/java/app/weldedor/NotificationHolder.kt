/*
 * Holds a single process-wide, mutable slot for the current scan notification and its id, readable
 * and replaceable from anywhere.
 */
package app.weldedor

import android.app.Notification

object NotificationHolder {
    sealed class ScanNotification(val notification: Notification?, val notificationId: Int) {

        class DefaultScanNotification(notification: Notification?, notificationId: Int) :
            ScanNotification(notification, notificationId)
    }

    var current: ScanNotification? = null
}
