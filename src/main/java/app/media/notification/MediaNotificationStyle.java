/*
 * Adapts the compat notification style so that applying it puts a platform Notification.MediaStyle
 * on the underlying builder. Applying it carries over the compact-view action indices and the
 * media session token when they are set. Neither view factory supplies a custom layout.
 */
package app.media.notification;

import android.app.Notification;
import android.media.session.MediaSession;
import android.support.v4.media.session.MediaSessionCompat;
import android.widget.RemoteViews;

import compat.NotificationBuilderWithBuilderAccessor;
import compat.NotificationCompat;

public class MediaNotificationStyle extends NotificationCompat.Style {

    /**
     * Both fields are null until assigned, and applyMediaStyle skips each one while it is null.
     */
    int[] compactActionIndices = null;
    MediaSessionCompat.Token mediaSession;

    public MediaNotificationStyle() {
    }

    public MediaNotificationStyle(NotificationCompat.Builder builder) {
        setBuilder(builder);
    }

    @Override
    public RemoteViews makeContentView(NotificationBuilderWithBuilderAccessor builder) {
        return null;
    }

    @Override
    public RemoteViews makeBigContentView(NotificationBuilderWithBuilderAccessor builder) {
        return null;
    }

    @Override
    public void apply(NotificationBuilderWithBuilderAccessor builder) {
        builder.getBuilder().setStyle(applyMediaStyle(new Notification.MediaStyle()));
    }

    Notification.MediaStyle applyMediaStyle(Notification.MediaStyle style) {
        if (compactActionIndices != null) {
            style.setShowActionsInCompactView(compactActionIndices);
        }
        if (mediaSession != null) {
            // getToken returns an Object, which is cast to the framework session token type.
            style.setMediaSession((MediaSession.Token) mediaSession.getToken());
        }
        return style;
    }

}
