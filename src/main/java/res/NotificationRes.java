package res;

import com.chilisecurity.security.R;

/**
 * Icons of the notifications the services show.
 */
public final class NotificationRes {
    /** Large icon of the foreground service notification. */
    public static final int FOREGROUND = R.drawable.fentarel_notification_icon;

    private NotificationRes() {
    }
}
