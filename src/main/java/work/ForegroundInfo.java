/*
 * Immutable value holding a notification id, a foreground service type and a Notification.
 * Equality and the hash code cover all three fields, and the notification must be non-null for
 * either to work.
 */
package work;

import android.app.Notification;

public final class ForegroundInfo {
    private final int notificationId;
    private final int foregroundServiceType;
    private final Notification notification;

    public ForegroundInfo(int notificationId, Notification notification) {
        // Delegates with a foreground service type of 0.
        this(notificationId, notification, 0);
    }

    public int getForegroundServiceType() {
        return foregroundServiceType;
    }

    public Notification getNotification() {
        return notification;
    }

    public int getNotificationId() {
        return notificationId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ForegroundInfo that = (ForegroundInfo) o;
        if (notificationId != that.notificationId) return false;
        if (foregroundServiceType != that.foregroundServiceType) return false;
        // Calls equals on this notification, so a null notification throws NullPointerException.
        return notification.equals(that.notification);
    }

    @Override
    public int hashCode() {
        // Combines the fields in the same order as equals, with the usual multiplier of 31.
        int result = notificationId;
        result = 31 * result + foregroundServiceType;
        result = 31 * result + notification.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "ForegroundInfo{mNotificationId=" + this.notificationId + ", mForegroundServiceType=" + this.foregroundServiceType + ", mNotification=" + this.notification + '}';
    }

    public ForegroundInfo(int notificationId, Notification notification, int foregroundServiceType) {
        this.notificationId = notificationId;
        this.notification = notification;
        this.foregroundServiceType = foregroundServiceType;
    }
}
