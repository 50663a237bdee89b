package app.clean;

import reporting.ErrorReporter;

import app.device.LinkExtractor;

import app.event.model.EventType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A set of integer event ids, fixed once constructed.
 */
public class ActivationState {
    private static final ErrorReporter LOG = ErrorReporter.getInstance();

    private final HashSet<Integer> activationIds = new HashSet<>();
    private final boolean emptyFlag;
    /**
     * Filled by the first getHash call. The ids never change, so the value stays valid.
     */
    private Long cachedHash;

    /**
     * Entries that are not ints are reported and skipped, and duplicate ids collapse into one.
     */
    private ActivationState(JSONArray activationArr) {
        int length = activationArr.length();
        for (int i = 0; i < length; i++) {
            try {
                int index = activationArr.getInt(i);
                this.activationIds.add(index);
            } catch (JSONException ex) {
                LOG.report(ex);
            }
        }

        // A single 0 entry matches every event type
        emptyFlag = this.activationIds.size() == 1 && this.activationIds.contains(0);
    }

    /**
     * Sorting makes the hash independent of input order: [3,1] and [1,3] both hash "1,3". An empty
     * set gives 0.
     */
    private long computeHash() {
        List<Integer> activationList = new ArrayList<>(this.activationIds);
        Collections.sort(activationList);

        int listSize = activationList.size();

        if (listSize == 0) {
            return 0;
        }

        StringBuilder toCrc = new StringBuilder();
        for (int i = 0; i < listSize; i++) {
            Integer thisIndex = activationList.get(i);
            toCrc.append(thisIndex.toString());

            if (i + 1 != listSize) {
                toCrc.append(",");
            }
        }

        String payload = toCrc.toString();
        return LinkExtractor.crc32(payload);
    }

    public static ActivationState empty() {
        return new ActivationState(new JSONArray());
    }

    public static ActivationState fromJsonArray(JSONArray jsonArray) {
        Objects.requireNonNull(jsonArray);

        return new ActivationState(jsonArray);
    }

    /**
     * Both null and unparsable text yield an empty state, never null.
     */
    public static ActivationState fromJsonString(String jsonString) {
        if (jsonString == null) {
            return empty();
        }

        try {
            return fromJsonArray(new JSONArray(jsonString));
        } catch (JSONException e) {
            LOG.report(e);
            return empty();
        }
    }

    /**
     * Always returns a new set, so callers may modify it.
     */
    public Set<EventType> filter(Collection<EventType> possibleValues) {
        HashSet<EventType> toReturn = new HashSet<>();
        if (emptyFlag) {
            toReturn.addAll(possibleValues);
            return toReturn;
        }

        for (EventType eventType : possibleValues) {
            int toTest = eventType.getIntId();
            if (this.activationIds.contains(toTest)) {
                toReturn.add(eventType);
            }
        }

        return toReturn;
    }

    public long getHash() {
        if (this.cachedHash == null) {
            this.cachedHash = this.computeHash();
        }
        return this.cachedHash;
    }

    /**
     * Differs from emptyFlag: [0] is not empty, yet it matches all types.
     */
    public boolean isEmpty() {
        return this.activationIds.size() == 0;
    }

    public boolean matches(EventType eventType) {
        return emptyFlag || this.activationIds.contains(eventType.getIntId());
    }

}
