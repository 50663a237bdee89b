package app.res.ids;

import com.chilisecurity.security.R;

/**
 * Colour resources of the app lock notifications.
 */
public final class ColorResources {
    public static final int notificationColor = R.color.applock_notification_color;
}
