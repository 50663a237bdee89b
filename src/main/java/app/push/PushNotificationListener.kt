/*
 * Callback contract for receiving a push notification's optional Bundle payload.
 */
package app.push

import android.os.Bundle

internal interface PushNotificationListener {

    fun onNotification(pushNotificationPayload: Bundle?)
}
