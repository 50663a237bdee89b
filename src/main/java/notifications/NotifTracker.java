package notifications;

import android.os.SystemClock;

import com.lantavia.lambada.sensors.NotificationsSensor$NotificationService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import notification.NotificationListener;
import notification.StatusNotification;

/**
 * When each app last had a notification removed, as the notification listener service reports it,
 * so an accessibility scan can tell how long ago the user dismissed one of the app's notifications.
 */
public final class NotifTracker implements NotificationListener {
    private static NotifTracker instance;

    /** Package name to the elapsed-realtime millisecond of its last removed notification. */
    private final Map<String, Long> removedAt = new ConcurrentHashMap<>();

    private NotifTracker() {
    }

    /** The first call registers the tracker with the notification listener service. */
    public static synchronized NotifTracker getInstance() {
        if (instance == null) {
            instance = new NotifTracker();
            NotificationsSensor$NotificationService.getInstance().addListener(instance);
        }
        return instance;
    }

    /** Milliseconds since a notification of the package was last removed, or null if none was. */
    public Long getTimeSinceDismiss(String packageName) {
        Long at = packageName == null ? null : removedAt.get(packageName);
        return at == null ? null : SystemClock.elapsedRealtime() - at;
    }

    @Override
    public void onPosted(StatusNotification statusNotification) {
    }

    @Override
    public void onRemoved(StatusNotification statusNotification) {
        String packageName = statusNotification.getPackageName();
        if (packageName != null) {
            removedAt.put(packageName, SystemClock.elapsedRealtime());
        }
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public boolean isInitialized() {
        return true;
    }
}
