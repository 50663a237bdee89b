/*
 * Suppresses repeated SMS within a 3000 ms window keyed by URL, or by sender when there is no URL.
 * Times come from SystemClock.elapsedRealtime, so wall-clock changes do not affect the window.
 * Both SMS sensors obtain this one shared instance. Each check first runs cleanup, which purges
 * stale entries at most once per 3000 ms and only from a map holding more than 10 entries.
 */
package app.sensor;

import android.os.SystemClock;

import com.lantavia.lambada.shared.context.AppContext;
import sms.SmsMessage;
import app.evrovio.Logger;
import reporting.ErrorReporter;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

class SmsDuplicateFilter {
    private final ConcurrentHashMap<String, Long> seenSenders;
    private final ConcurrentHashMap<String, Long> seenTexts;
    private final ReentrantLock lock;
    private final Logger logger;
    private final String tag;
    private static SmsDuplicateFilter instance;
    private long lastCleanup = 0L;

    private SmsDuplicateFilter(AppContext context) {
        this.seenSenders = new ConcurrentHashMap<>();
        this.seenTexts = new ConcurrentHashMap<>();
        this.lock = new ReentrantLock();
        this.logger = Logger.getInstance();
        this.tag = logger.getTag(this);
    }

    /**
     * Collects keys first and removes them afterwards. Entries strictly older than 3000 ms expire,
     * so an entry exactly 3000 ms old stays, matching the <= 3000 tests.
     */
    private ArrayList<String> collectExpired(ConcurrentHashMap<String, Long> keyTime, long now) {
        ArrayList<String> expired = new ArrayList<>();
        for (Map.Entry<String, Long> entry : keyTime.entrySet()) {
            if ((now - entry.getValue()) > 3000) {
                expired.add(entry.getKey());
            }
        }
        return expired;
    }

    synchronized static SmsDuplicateFilter getInstance(AppContext context) {
        if (instance == null) {
            instance = new SmsDuplicateFilter(context);
        }
        return instance;
    }

    /**
     * Sender keys are capped at 100 characters, so two senders that share their first 100
     * characters count as the same key.
     */
    private String truncate(String sender) {
        return (sender.length() > 100)
                ? sender.substring(0, 100)
                : sender;
    }

    /**
     * tryLock makes concurrent callers skip cleanup instead of waiting. lastCleanup limits purges
     * to one per 3000 ms.
     */
    private void cleanup(long now) {
        if (!lock.tryLock()) return;
        try {
            if ((now - lastCleanup) < 3000) return;
            lastCleanup = now;

            if (seenSenders.size() > 10) {
                purgeSenders(now);
            }

            if (seenTexts.size() > 10) {
                purgeTexts(now);
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        } finally {
            lock.unlock();
        }
    }

    private void purgeSenders(long now) {
        for (String sender : collectExpired(seenSenders, now)) {
            seenSenders.remove(sender);
        }
    }

    private void purgeTexts(long now) {
        for (String text : collectExpired(seenTexts, now)) {
            seenTexts.remove(text);
        }
    }

    /**
     * When the URL set is non-empty, the first URL in iteration order decides the result, and the
     * sender is neither checked nor recorded. Without URLs, an empty sender always counts as a
     * duplicate.
     */
    private boolean isDuplicate(String sender, Set<String> urls) {
        long now = SystemClock.elapsedRealtime();

        cleanup(now);

        for (String url : urls) {
            return isSeenText(url, now);
        }

        // Example: sender "+1" at 0 ms gives false, at 2000 ms gives true, and at 3500 ms gives
        // false again with a new timestamp, because a hit does not refresh the stored time.
        if (!sender.isEmpty() && !isSeenSender(sender, now)) {
            seenSenders.put(sender, now);
            return false;
        }
        return true;
    }

    /**
     * Records the key only on a miss, so the window runs from the first sighting, not the latest.
     */
    private boolean isSeenSender(String rawKey, long now) {
        String key = truncate(rawKey);
        Long first = seenSenders.get(key);
        if (first != null && (now - first) <= 3000) {
            return true;

        } else {
            seenSenders.put(key, now);
            return false;
        }
    }

    private boolean isSeenText(String text, long now) {
        Long first = seenTexts.get(text);
        if (first != null && (now - first) <= 3000) {
            return true;

        } else {
            seenTexts.put(text, now);
            return false;
        }
    }

    boolean isDuplicateSms(SmsMessage message) {
        return isDuplicate(message.getAddress(), message.getUrls());
    }
}
