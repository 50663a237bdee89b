package app.event.model;

import app.clean.ControlStage;
import app.packages.EventDatabase;
import app.packages.InitStateDatabase;
import app.packages.StoredEntry;
import com.lantavia.lambada.cs.CleanState;
import com.lantavia.lambada.shared.context.AppContext;
import com.lantavia.lambada.shared.util.ThreadedQueue;
import reporting.ErrorReporter;
import app.evrovio.Logger;
import lambada.cache.CacheEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class EventProcessor {

    /**
     * Keys left out before states are compared, so payloads that differ only in these count as
     * unchanged. The second set applies to keys inside "extras".
     */
    private static final HashSet<String> volatileFields = new HashSet<>(Arrays.asList("timestamp", "real_time", "boot", "init_state", "wl", "md5", "dex", "certs", "uuid"));
    private static final HashSet<String> volatileExtraFields = new HashSet<>(Arrays.asList("inst_md5", "perms"));

    private final ConcurrentLinkedQueue<PendingEvent> pendingEvents = new ConcurrentLinkedQueue<>();

    // duplicate event detection
    private final int maxCacheSize = 500;  // it drops 10% of maxCacheSize when overflowing (50 items)
    private final long duplicateWindowMs = 10_000;  // window in which we search for duplicate events
    /**
     * Insertion-ordered, so the key iterator in isDuplicate yields the oldest entries first.
     */
    private final LinkedHashMap<Integer, Long> recentEvents = new LinkedHashMap<>(maxCacheSize * 2);

    private final ErrorReporter errorReporter = ErrorReporter.getInstance();
    private final Logger logger;
    private final String logTag;

    private final AppContext context;
    private final ControlStage eventPolicy;
    private final EventDatabase localDb;
    private final InitStateDatabase packageStore;
    private final EventQueueWorker eventWorker;

    public EventProcessor(AppContext ctx, ControlStage eventPolicy) {
        logger = Logger.getInstance();
        logTag = logger.getTag(this);
        this.context = ctx;
        this.eventPolicy = eventPolicy;
        this.localDb = EventDatabase.getInstance(ctx);
        this.packageStore = InitStateDatabase.getInstance(ctx);
        this.eventWorker = new EventQueueWorker(ctx);
    }

    private void handleEvent(Event2 event) {
        if (event == null) {
            return;
        }

        // check if the event is a duplicate
        if (isDuplicate(event)) {
            logger.debug(logTag, "Event already found in cache. Will drop " + event.getEventType());
            return;
        }

        // check if the event should be discarded
        if (eventPolicy.isBlacklisted(event)) {
            logger.debug(logTag, "Event not interesting enough. Will drop " + event.getEventType());
            return;
        }

        // create an event object
        PendingEvent pendingEvent = buildPendingEvent(event);
        if (pendingEvent == null) {
            return; // discard event
        }

        // unless the policy keeps queued events for this type, flush all queued events first, then add current event
        if (!eventPolicy.isFgSkipEvent(pendingEvent.getType())) {
            // Queued events reach the database ahead of the current one, in queue order. Null
            // items are removed without being inserted.
            Iterator<PendingEvent> iterator = pendingEvents.iterator();
            while (iterator.hasNext()) {
                PendingEvent item = iterator.next();
                iterator.remove();
                if (item == null) {
                    continue;
                }

                // insert the event into the local database immediately
                insertEvent(item);
            }
        }

        // insert the current event into the local database immediately
        insertEvent(pendingEvent);
    }

    private void insertEvent(PendingEvent event) {
        logger.debug(logTag, String.format("inserting event %s into local db", event.getType()));
        localDb.addEntry(event.getPayload());
    }

    /**
     * Returns null when the event is to be discarded. Extras are built before any check. Events
     * without a package name skip the cache filter.
     */
    private PendingEvent buildPendingEvent(Event2 event) {
        String packageName = event.getPackageName();
        JSONObject extras = event.toJson(context);
        if (packageName != null) {
            CleanState clsm = CleanState.getInstance(context);
            CacheEntry cacheEntry = null;

            // the cache lookup is skipped for LMB_FALX_INFECTED_SCAN
            if (!event.getEventType().equals(EventType.LMB_FALX_INFECTED_SCAN)) {
                cacheEntry = clsm.getCheckedCacheEntry(packageName, true, !event.isInitState());
            }

            // check whether the package should be discarded, and do so if it is
            if (!eventPolicy.isWhitelisted(event) && cacheEntry != null) {
                if (eventPolicy.isCleanStateEnabled()) {
                    if (!cacheEntry.isValid())
                        return null;
                } else {
                    if (cacheEntry.isClean())
                        return null;
                }
            }
        }

        // if the state has not changed, discard the event
        if ((event.isInitState() || event.getEventType().equals(EventType.LMB_GLOBAL_APP_INSTALL)) && isStateUnchanged(event, extras)) {
            logger.debug(logTag, String.format("dropping event (initial state unchanged since last init): %s", event.getEventType()));
            return null;
        }

        // keep the event type together with its payload
        return new PendingEvent(event.getEventType(), extras);
    }

    /**
     * Synchronized because recentEvents is a plain LinkedHashMap. Events for which isFgSkipped is
     * false are never checked or recorded.
     */
    private synchronized boolean isDuplicate(Event2 event) {
        if (!eventPolicy.isFgSkipped(event)) {
            return false;
        }

        // if the entry limit has been exceeded, drop first 10% entries from the LinkedHashMap
        if (recentEvents.size() > maxCacheSize) {
            Iterator<Integer> iterator = recentEvents.keySet().iterator();
            for (int i = 0; i < (int) (maxCacheSize * 0.1f); i++) {
                iterator.next();
                iterator.remove();
            }
        }

        // Events are keyed by hashCode alone, so different events with equal hashes count as the
        // same event.
        Long lastSentTime = recentEvents.get(event.hashCode());
        if (lastSentTime != null) {
            // A repeat 10000 ms or less after the stored time is a duplicate. So is one with an
            // earlier timestamp, since the difference is then negative.
            if (event.getTimestamp() - lastSentTime <= duplicateWindowMs) {
                // event is a duplicate if it happens within the short timespan
                return true;
            }
        }

        // if the event is not a duplicate, add it to the list
        recentEvents.put(event.hashCode(), event.getTimestamp());
        return false;
    }

    /**
     * Extracts the {@link JSONObject} fields that are not in the given set and puts them into a {@link LinkedHashMap}, sorted
     * by key. Used for comparing different objects deterministically.
     * @param jso JSONObject payload
     * @param whitelist HashSet of keys to leave out
     * @return {@link LinkedHashMap} containing all remaining fields
     */
    private LinkedHashMap<String, Object> filterKeys(JSONObject jso, HashSet<String> whitelist) {
        // LinkedHashMap is ordered as it was inserted
        LinkedHashMap<String, Object> filteredMap = new LinkedHashMap<>();

        // turn all field names into a list so that we can sort it alphabetically
        ArrayList<String> fields = new ArrayList<>();
        Iterator<String> keys = jso.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            if (!whitelist.contains(key)) {
                fields.add(key);
            }
        }

        // sort the fields
        Collections.sort(fields);

        // insert the sorted fields into the LinkedHashMap
        for (String key : fields) {
            try {
                filteredMap.put(key, jso.get(key));
            } catch (JSONException e) {
                // A key that cannot be read is reported and left out; the other keys are still
                // copied.
                errorReporter.report(e);
            }
        }

        return filteredMap;
    }

    /**
     * Builds a copy of the payload without its volatile fields, with keys in sorted order
     */
    private JSONObject stripVolatileFields(JSONObject payload) {
        // filter extras
        JSONObject extras = null;
        try {
            // With no "extras" object, extras stays null and the payload is untouched, so a
            // non-object "extras" value is compared as a root field.
            JSONObject eventExtras = payload.getJSONObject("extras");
            // we're going to treat extra fields as if they're event fields, so we'll convert them as well
            extras = new JSONObject(filterKeys(eventExtras, volatileExtraFields));
            // Removed so the root filter does not copy the unfiltered extras.
            payload.remove("extras");
        } catch (JSONException ignored) { }

        // the root of the event (without extras) are converted to a sorted hashmap, then to a JSONObject
        JSONObject filteredPayload = new JSONObject(filterKeys(payload, volatileFields));

        // add extras back into the object
        if (extras != null){
            try {
                filteredPayload.put("extras", extras);
            } catch (JSONException e) {
                errorReporter.report(e);
            }
        }
        return filteredPayload;
    }

    private boolean isStateUnchanged(Event2 event, JSONObject payload) {
        JSONObject payloadCopy = null;
        try {
            // The copy is needed because stripVolatileFields removes "extras" from its argument,
            // and the original payload is later inserted into the local database. If the copy
            // fails, nothing is stored and the state counts as changed.
            payloadCopy = new JSONObject(payload.toString());
        } catch (JSONException e) {
            errorReporter.report(e);
        }

        if (payloadCopy != null) {
            JSONObject filteredJSON = stripVolatileFields(payloadCopy);
            boolean sameState = false;
            try {
                sameState = packageStore.hasEntry(filteredJSON);
            } catch (Exception e) {
                errorReporter.report(e);
            }
            if (!sameState) {
                // remove a previously stored entry of this event type, if any
                ArrayList<StoredEntry> storedMatches = packageStore.findById(event.getEventType().getIntId());
                if (storedMatches != null) {
                    // try to match by name before deleting entries
                    String inPkn = null;
                    try {
                        inPkn = filteredJSON.getString("pkn");
                    } catch (JSONException ignored) { }

                    if (inPkn != null) {
                        for (StoredEntry item : storedMatches) {
                            String pkn;
                            try {
                                pkn = item.payload.getString("pkn");
                            } catch (Exception e) {
                                continue;
                            }

                            // Only the first stored entry with the same package name is deleted.
                            if (inPkn.equals(pkn)) {
                                packageStore.deleteEntries(Collections.singletonList(item.entryId));
                                break;
                            }
                        }
                    } else {
                        // no package name: drop the first stored entry
                        StoredEntry oldEntry = storedMatches.get(0);
                        packageStore.deleteEntries(Collections.singletonList(oldEntry.entryId));
                    }
                }
                // The new state is stored even when no older entry matched.
                packageStore.addEntry(filteredJSON);
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Only enqueues; handleEvent runs later on the worker thread.
     */
    public synchronized void submit(Event2 event) {
        eventWorker.add(event);
    }

    /**
     * Keeps the type so the flush rule in handleEvent can be checked per event.
     */
    private static class PendingEvent {
        private final EventType type;
        private final JSONObject payload;

        private EventType getType() {
            return this.type;
        }

        private JSONObject getPayload() {
            return this.payload;
        }

        private PendingEvent(EventType type, JSONObject payload) {
            this.type = type;
            this.payload = payload;
        }
    }

    private class EventQueueWorker extends ThreadedQueue<Event2> {
        public EventQueueWorker(AppContext ctx) {
            super(ctx, "EventProcessor", false, 50000, 120);
        }

        @Override
        public void process(AppContext ctx, Event2 event) {
            handleEvent(event);
        }
    }
}
