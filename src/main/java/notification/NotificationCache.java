/*
 * Tracks recently seen notifications so that a repost with the same package, title, post time and
 * link keys can be reported as a duplicate. Each notification becomes a CacheKey, and
 * addOrCheckDuplicate both checks for and records it. A single process-wide instance holds the
 * entries, and every read or write of the set happens inside the same lock. Entries are dropped
 * after a day, but pruning runs only inside addOrCheckDuplicate and at most once every five
 * minutes.
 */
package notification;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class NotificationCache {

    /**
     * Lazily created by getInstance, which synchronizes on the class, so only one instance exists
     * per process.
     */
    private static NotificationCache instance = null;
    private final Set<CacheKey> entries;
    /**
     * Guards entries and lastPruneTime; pruneExpired runs only while this lock is held.
     */
    private final Object lock = new Object();
    /**
     * Starts at construction time, so the first prune waits at least five minutes.
     */
    private long lastPruneTime = SystemClock.elapsedRealtime();

    private NotificationCache() {
        entries = new HashSet<>();
    }

    /**
     * Keys compare by package, title, post time and link keys, so notifications with equal package,
     * title, post time and link set count as the same.
     */
    private static class CacheKey {
        /**
         * Computed once from the notification and compared first in equals as a cheap way to
         * reject keys that differ.
         */
        private final int hash;
        private final Object packageName;
        private final Object title;
        private final Object postTime;
        /**
         * Copied in the iteration order of getLinkKeys; the hash and equals both depend on that
         * order.
         */
        private final List<String> links = new ArrayList<>();
        /**
         * Set fresh for every key, so re-adding an equal key restarts its expiry clock.
         */
        private final long createdTime = SystemClock.elapsedRealtime();

        public CacheKey(StatusNotification notification) {
            hash = computeHash(notification);
            packageName = notification.getPackageName();
            title = notification.getTitle();
            postTime = notification.postTime;
            for (String link : notification.getLinkKeys()) {
                links.add(link);
            }
        }

        private int computeHash(final StatusNotification notification) {
            int hash = Objects.hash(notification.getPackageName(), notification.getTitle(), notification.postTime);
            int i = 1;
            for (String link : notification.getLinkKeys()) {
                // Combines link hashes the same way List.hashCode does, with null links counting
                // as 0.
                i = 31 * i + (link == null ? 0 : link.hashCode());
            }
            return 31*hash + i;
        }

        public boolean isExpired() {
            // 24 * 60 * 60 * 1000 = 86,400,000 ms, so a key expires once it is more than one day
            // old.
            return SystemClock.elapsedRealtime() - createdTime > 24 * 60 * 60 * 1000;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            CacheKey cacheKey = (CacheKey) o;
            return hash == cacheKey.hash
                    && Objects.equals(packageName, cacheKey.packageName)
                    && Objects.equals(title, cacheKey.title)
                    && Objects.equals(postTime, cacheKey.postTime)
                    && links.equals(cacheKey.links);
        }

        @Override
        public int hashCode() {
            return hash;
        }
    }

    private void pruneExpired() {
        if (isRecentlyPruned()) {
            return;
        }

        // Expired keys are collected first and removed afterwards, because removing while
        // iterating the HashSet would throw ConcurrentModificationException.
        Set<CacheKey> expired = new HashSet<>();
        for (CacheKey statusNotification : entries) {
            if (statusNotification.isExpired()) {
                expired.add(statusNotification);
            }
        }
        entries.removeAll(expired);
        lastPruneTime = SystemClock.elapsedRealtime();
    }

    public static synchronized NotificationCache getInstance() {
        if (instance == null) {
            instance = new NotificationCache();
        }
        return instance;
    }

    private boolean isRecentlyPruned() {
        // 5 * 60 * 1000 = 300,000 ms, so an expired entry can stay up to five minutes longer than
        // a day.
        return SystemClock.elapsedRealtime() - lastPruneTime < 5 * 60 * 1000;
    }

    public void remove(StatusNotification notification) {
        // Building the key computes the notification's link flags, and this happens before the
        // lock is taken.
        CacheKey cacheKey = new CacheKey(notification);
        synchronized (lock) {
            entries.remove(cacheKey);
        }
    }

    /**
     * @return true if this is a duplicate.
     */
    public boolean addOrCheckDuplicate(final StatusNotification notification) {
        synchronized (lock) {
            // Expired keys are pruned first, so an equal key older than a day no longer counts as
            // a duplicate.
            pruneExpired();

            CacheKey cacheKey = new CacheKey(notification);

            // HashSet.add would keep the old element, so the key is removed and then added again
            // to refresh its creation time; the removal result is the duplicate flag.
            boolean result = entries.remove(cacheKey);
            entries.add(cacheKey);
            return result;
        }
    }
}
