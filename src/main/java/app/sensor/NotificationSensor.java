/*
 * Filters status-bar notifications, alerting on ones with tappable links and dispatching SMS ones
 * as events. The listener forwards posted and removed notifications to a background queue only
 * while it is enabled. On the worker thread, processNotification discards uid 0, own or system
 * packages, flag 0x40 or call notifications, keys seen within 5 seconds, and repeat bursts, in
 * that order. Notifications from an SMS package that is on the PackageWhitelist become dispatched
 * events, and the rest alert only if they carry link keys. onGranted registers and enables the
 * listener; onRevoked disables it, unregisters it and stops the queue.
 */
package app.sensor;

import com.lantavia.lambada.shared.context.AppContext;
import com.lantavia.lambada.shared.util.ThreadedQueue;
import com.lantavia.zenlavex.alerts.data.LambadaNotificationAlert;
import app.device.AppStateManager;
import events.EventDispatcher;
import events.EventFactory;
import app.evrovio.Logger;
import notification.NotificationListenerRegistry;
import notification.StatusNotification;
import scanning.PackageWhitelist;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class NotificationSensor extends Sensor {
    private static NotificationSensor instance;
    private final Logger logger;
    private final AppStateManager settings;
    private final NotificationListener listener;
    private final NotificationChecker checker;
    private final PackageWhitelist whitelist;

    private final List<String> ignoredSelf = Collections.singletonList("android");
    private final String selfPackage = "com.whatsapp";
    /**
     * A notification whose title equals the mapped name is not alerted, for example package
     * "com.instagram.android" with title "Instagram".
     */
    private final HashMap<String, String> appNames = new LinkedHashMap<String, String>() {{
            put("com.instagram.android", "Instagram");
    }};
    /**
     * Matched by exact package name only.
     */
    private final List<String> systemPackages = Arrays.asList(
            "android",
            "com.android.systemui",
            "com.android.settings"
    );

    private class NotificationChecker extends ThreadedQueue<StatusNotification> {
        public NotificationChecker(AppContext context) {
            super(context, "ScamNotificationChecker", true, 200, 10);
        }

        @Override
        public void process(AppContext context, StatusNotification notification) {
            processNotification(notification);
        }
    }

    /**
     * The active flag gates forwarding, and isInitialized reports that same flag.
     */
    public class NotificationListener implements notification.NotificationListener {
        private boolean active = false;

        @Override
        public void onConnected() {
            logger.debug(tag, "Notification listener disconnected");
        }

        @Override
        public void onPosted(StatusNotification notification) {
            if (active) {
                forward(notification);
            }
        }

        @Override
        public void onDisconnected() {
            logger.debug(tag, "Notification listener connected");
        }

        @Override
        public void onRemoved(StatusNotification notification) {
            // Removals go through the same filter chain as postings.
            if (active) {
                forward(notification);
            }
        }

        public void disable() { active = false; }
        public void enable() { active = true; }

        @Override
        public boolean isInitialized() {
            return active;
        }
    }

    private final String tag;

    private NotificationSensor(boolean granted) {
        super(granted, new String[] {
                "NOTIFICATION_ACCESS"
        });

        this.logger = Logger.getInstance();
        this.tag = logger.getTag(this);
        this.settings = AppStateManager.getInstance();
        this.listener = new NotificationListener();
        this.checker = new NotificationChecker(AppContext.requireInstance());
        this.whitelist = PackageWhitelist.getInstance();
    }

    /**
     * True only for a non-null notification whose package name is non-null and listed in
     * PackageWhitelist.
     */
    private boolean isFromTrustedSource(StatusNotification notification) {
        return notification != null
                && notification.getPackageName() != null
                && whitelist.contains(notification.getPackageName());
    }

    /**
     * First drops codes whose last sighting is more than 5000 ms before this notification's
     * creation time. For uid 1, it records the creation time under the notification id and reports
     * a burst when that id was already present and flag 0x40 is set; other uids clear the id.
     * Example: id 7 seen at 1000 and again at 4000 with the flag set gives true. If the second
     * sighting is at 7000 instead, the 6000 ms old entry is dropped first, so the result is false.
     */
    private boolean isRepeatBurst(StatusNotification notification) {
        long now = notification.getCreationTime();

        for (Iterator<Integer> iterator = lastSeenByCode.keySet().iterator(); iterator.hasNext(); ) {
            Integer i = iterator.next();
            Long lastSeen = lastSeenByCode.get(i);
            if (lastSeen == null) continue;
            if ((now - lastSeen) <= 5000) continue;
            iterator.remove();
        }

        int nid = notification.getNotificationId();
        int uid = notification.getUid();
        if (1 == uid) {
            Long lastSeen = lastSeenByCode.get(nid);
            lastSeenByCode.put(nid, notification.getCreationTime());

            // Repeated notifications count as a burst only with flag 0x40 set
            if (lastSeen != null && (notification.getFlags() & 0x40) != 0) {
                return true;
            }

        } else {
            lastSeenByCode.remove(nid);
        }

        return false;
    }

    private boolean isSystemPackage(String packageName) {
        return packageName != null && systemPackages.contains(packageName);
    }

    /**
     * This is an exact flags comparison, not a bit test, so 512 combined with any other bit does
     * not match.
     */
    private boolean isWhatsAppCallNotification(StatusNotification notification) {
        return "com.whatsapp".equals(notification.getPackageName())
                && notification.getFlags() == 512;
    }

    private boolean shouldAlert(StatusNotification notification) {
        String packageName = notification.getPackageName();

        String title = notification.getTitle();
        // For packages missing from appNames, get returns null and equals is false, so the title
        // never excludes them.
        if (title != null && title.equals(appNames.get(packageName))) return false;

        // Check to see if the notification contains any press-able link
        // If not, ignore the notification
        return !notification.getLinkKeys().isEmpty();
    }

    private boolean hasOngoingFlag(StatusNotification notification) {
        return (notification.getFlags() & 0x40) != 0;
    }

    private boolean isIgnored(StatusNotification notification) {
        return hasOngoingFlag(notification)
                || isWhatsAppCallNotification(notification);
    }

    private boolean isExcludedPackage(String packageName) {
        return settings.isOwnPackage(packageName)
                || isSystemPackage(packageName);
    }

    /**
     * Called on the listener's thread; the queue moves all filtering onto the checker's worker.
     */
    private void forward(StatusNotification notification) {
        checker.add(notification);
    }

    private volatile ConcurrentHashMap<Integer, Long> lastSeenByKey = new ConcurrentHashMap<>();
    /**
     * ConcurrentHashMap iterators tolerate concurrent updates, which lets the cleanup loops remove
     * entries while other threads write.
     */
    private volatile ConcurrentHashMap<Integer, Long> lastSeenByCode = new ConcurrentHashMap<>();

    /**
     * Keys on notification.hashCode and drops keys older than 5000 ms. The key is recorded only
     * for uid 1 but checked for every uid, and the method returns whether the key was present
     * before this call.
     */
    private boolean isDuplicateWithinWindow(StatusNotification notification) {
        long now = new Date().getTime();

        // Cleanup stale keys
        for (Iterator<Integer> iterator = lastSeenByKey.keySet().iterator(); iterator.hasNext(); ) {
            Integer i = iterator.next();
            Long lastSeen = lastSeenByKey.get(i);
            if (lastSeen == null) continue;
            if ((now - lastSeen) <= 5000) continue;
            iterator.remove();
        }

        // Track new keys
        int uid = notification.getUid();
        long creationTime = notification.getCreationTime();
        boolean contains = lastSeenByKey.containsKey(notification.hashCode());
        if (1 == uid) {
            lastSeenByKey.put(notification.hashCode(), creationTime);
        }

        return contains;
    }

    private void processNotification(StatusNotification notification) {
        if (notification.getUid() == 0) return;

        String packageName = notification.getPackageName();
        // The exclusions run before the two window checks, so excluded notifications never occupy
        // either window.
        if (isExcludedPackage(packageName)) return;
        if (isIgnored(notification)) return;
        if (isDuplicateWithinWindow(notification)) return;
        if (isRepeatBurst(notification)) return;

        boolean isSMSPackage = notification.isSmsPackage();
        // Already implies isSMSPackage, so the condition below reduces to isTrusted.
        boolean isTrusted = isSMSPackage && isFromTrustedSource(notification);

        if (isSMSPackage && isTrusted) {
            EventDispatcher.dispatch(EventFactory.create(notification));

        } else if (shouldAlert(notification)) {
            new LambadaNotificationAlert(notification).submitAlert();
        }
    }

    /**
     * granted only matters for the first call, which builds the instance.
     */
    public static synchronized NotificationSensor getInstance(boolean granted) {
        if (instance == null) {
            instance = new NotificationSensor(granted);
        }
        return instance;
    }

    @Override
    public synchronized void onGranted(AppContext context) {
        NotificationListenerRegistry.register(listener);
        listener.enable();
    }

    @Override
    public void onRevoked(AppContext context) {
        logger.debug(tag, "onDestroy");
        // Disabling first stops new notifications from being queued while unregistration proceeds.
        listener.disable();
        NotificationListenerRegistry.unregister(listener);
        checker.stop();
    }
}
