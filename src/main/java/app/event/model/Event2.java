package app.event.model;

import android.os.SystemClock;
import android.provider.Settings;

import com.lantavia.lambada.shared.context.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import reporting.ErrorReporter;

/**
 * One observed event: its type, when it happened (wall clock and time since boot), whether it
 * records an initial state rather than a change, and its fields. toJson gives the payload that is
 * stored and sent.
 */
public class Event2 {

    private final EventType type;
    private final boolean initState;
    private final long timestamp;
    private final long realTime;
    private final String uuid = UUID.randomUUID().toString();
    private final LinkedHashMap<EventField, Object> fields = new LinkedHashMap<>();
    private AppContext context;

    public Event2(EventType type) {
        this(type, false);
    }

    public Event2(EventType type, boolean initState) {
        this(type, initState, System.currentTimeMillis(), SystemClock.elapsedRealtime());
    }

    public Event2(EventType type, long timestamp, long realTime) {
        this(type, false, timestamp, realTime);
    }

    public Event2(EventType type, boolean initState, long timestamp, long realTime) {
        this.type = type;
        this.initState = initState;
        this.timestamp = timestamp;
        this.realTime = realTime;
    }

    /** Sets the field (a later put replaces the value); a null value is left out of the JSON. */
    public Event2 put(EventField field, Object value) {
        fields.put(field, value);
        return this;
    }

    /** Keeps the context the event was made in; toJson falls back to it. */
    public void attachContext(AppContext context) {
        this.context = context;
    }

    public EventType getEventType() {
        return type;
    }

    public boolean isInitState() {
        return initState;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getPackageName() {
        Object name = fields.get(EventField.STRING_PACKAGE_NAME);
        return name != null ? name.toString() : null;
    }

    /** An initial-state event records what was there already, so it never ends a clean state. */
    public boolean isCleanStateExempt() {
        return initState;
    }

    /** A permission event (type 0x7..) that reports the permission granted (state 1). */
    public boolean isCritical() {
        Object state = fields.get(EventField.INTEGER_STATE);
        return (type.getIntId() >> 8) == 0x7 && state instanceof Number && ((Number) state).intValue() == 1;
    }

    /** A malware scan that found the package infected. */
    public boolean isSuspicious() {
        return type == EventType.LMB_FALX_INFECTED_SCAN;
    }

    /** True when other happened no earlier than this event and at most windowMs after it. */
    public boolean isWithin(Event2 other, long windowMs) {
        long diff = other.timestamp - timestamp;
        return diff >= 0 && diff <= windowMs;
    }

    /** Same type and the same field values; times are not compared. */
    public boolean matches(AppContext context, Event2 other) {
        return other != null && type == other.type && valuesOf(fields).equals(valuesOf(other.fields));
    }

    /**
     * The payload: "type" (the type's id), "timestamp", "real_time", "boot" (the device's boot
     * count), "init_state", "uuid", the package identity fields, and "extras" with the others.
     */
    public JSONObject toJson(AppContext context) {
        AppContext ctx = context != null ? context : this.context;
        JSONObject json = new JSONObject();
        JSONObject extras = new JSONObject();
        try {
            json.put("type", type.getIntId());
            json.put("timestamp", timestamp);
            json.put("real_time", realTime);
            if (ctx != null) {
                json.put("boot", Settings.Global.getInt(ctx.getContentResolver(), Settings.Global.BOOT_COUNT, 0));
            }
            json.put("init_state", initState);
            json.put("uuid", uuid);
            for (Map.Entry<EventField, Object> entry : fields.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                JSONObject target = entry.getKey().isRoot() ? json : extras;
                target.put(entry.getKey().getExtraName(), JSONObject.wrap(entry.getValue()));
            }
            json.put("extras", extras);
        } catch (JSONException e) {
            ErrorReporter.getInstance().report(e);
        }
        return json;
    }

    /** Built from the type and the field values only, so repeats of the same state hash alike. */
    @Override
    public int hashCode() {
        return 31 * type.getIntId() + valuesOf(fields).hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Event2 && matches(null, (Event2) obj);
    }

    private static Map<String, String> valuesOf(Map<EventField, Object> fields) {
        Map<String, String> values = new LinkedHashMap<>();
        for (Map.Entry<EventField, Object> entry : fields.entrySet()) {
            values.put(entry.getKey().name(), String.valueOf(entry.getValue()));
        }
        return values;
    }
}
