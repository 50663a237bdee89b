/*
 * Callbacks for posted and removed notifications and for connection-state changes.
 */
package notification;

public interface NotificationListener {

    void onPosted(StatusNotification statusNotification);

    void onRemoved(StatusNotification statusNotification);

    void onConnected();

    void onDisconnected();

    boolean isInitialized();
}
