/*
 * Adds and removes listeners through the notification service singleton's listener list.
 */
package notification;

import com.lantavia.lambada.sensors.NotificationsSensor$NotificationService;

public class NotificationListenerRegistry {
    public static void register(final NotificationListener l) throws IllegalStateException {
        NotificationsSensor$NotificationService.getInstance().addListener(l);
    }

    public static void unregister(final NotificationListener l) throws IllegalStateException {
        NotificationsSensor$NotificationService.getInstance().removeListener(l);
    }
}
