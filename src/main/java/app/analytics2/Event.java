/*
 * Represents one analytics event as a String-keyed parameter map plus a name and time. The
 * constructor writes these into the map under event_name and event_time, along with event_version
 * and bd_product_version. Each Map override rejects non-String keys and forwards to a String-typed
 * method that calls the HashMap implementation. Lookups with other key types therefore yield
 * false, null or the given default.
 */
package app.analytics2;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import karma.events.EventCollector;
import app.util.Clock;
import nj.f0_2;

import app.util.g_2;
import app.util.l_2;

public final class Event extends HashMap<String, Object> {
    public static final Companion Companion = new Companion(null);

    private String eventName;
    private long eventTime;

    public static final class Companion {
        private Companion() {
        }

        public Companion(g_2 marker) {
            this();
        }
    }

    /**
     * Caller params are copied in first and the fixed keys put afterwards, so event_name and
     * event_time always replace same-named params. event_version keeps a caller value read through
     * f0_2.f or else becomes "2.0". bd_product_version is added from EventCollector only when the
     * caller did not supply one.
     */
    public Event(String name, long eventTime, Map<String, ? extends Object> params) {
        super(params == null ? f0_2.e() : params);
        l_2.f(name, "name");
        eventName = name;
        this.eventTime = eventTime;
        Object eventVersion = (params == null || !params.containsKey("event_version")) ? "2.0" : f0_2.f(params, "event_version");
        put("event_version", eventVersion);
        if (params == null || !params.containsKey("bd_product_version")) {
            put("bd_product_version", EventCollector.companion.getProductVersion());
        }
        put("event_name", eventName);
        put("event_time", this.eventTime);
    }

    /**
     * Bit 2 substitutes Clock.now() for eventTime and bit 4 discards params; no bit covers name.
     * Example: mask 6 timestamps the event now and ignores the params argument.
     */
    public Event(String name, long eventTime, Map params, int mask, g_2 marker) {
        this(name, (mask & 2) != 0 ? Clock.now() : eventTime, (mask & 4) != 0 ? null : params);
    }

    public boolean hasKey(String key) {
        return super.containsKey(key);
    }

    @Override
    public final boolean containsKey(Object obj) {
        // Non-String keys are answered with false without reaching the map.
        if (!(obj instanceof String)) {
            return false;
        }
        return hasKey((String) obj);
    }

    public Object getValue(String key) {
        return super.get(key);
    }

    @Override
    public final Object get(Object obj) {
        if (!(obj instanceof String)) {
            return null;
        }
        return getValue((String) obj);
    }

    @Override
    public final Set<Map.Entry<String, Object>> entrySet() {
        return getEntries();
    }

    public Set<Map.Entry<String, Object>> getEntries() {
        return super.entrySet();
    }

    public Set<String> getKeys() {
        return super.keySet();
    }

    public final String getEventName() {
        return this.eventName;
    }

    @Override
    public final Set<String> keySet() {
        return getKeys();
    }

    public Object getWithDefault(String key, Object defaultValue) {
        return super.getOrDefault(key, defaultValue);
    }

    @Override
    public final Object getOrDefault(Object obj, Object defaultValue) {
        if (!(obj instanceof String)) {
            return defaultValue;
        }
        return getWithDefault((String) obj, defaultValue);
    }

    public int count() {
        return super.size();
    }

    public final long getEventTime() {
        return this.eventTime;
    }

    public Collection<Object> getValues() {
        return super.values();
    }

    public Object removeKey(String key) {
        return super.remove(key);
    }

    @Override
    public final Object remove(Object obj) {
        if (!(obj instanceof String)) {
            return null;
        }
        return removeKey((String) obj);
    }

    public boolean removeEntry(String key, Object value) {
        return super.remove(key, value);
    }

    /**
     * A null value also returns false, so this form never removes an entry whose stored value is
     * null.
     */
    @Override
    public final boolean remove(Object obj, Object value) {
        if (!(obj instanceof String)) {
            return false;
        }
        if (value == null) {
            return false;
        }
        return removeEntry((String) obj, value);
    }

    @Override
    public final int size() {
        return count();
    }

    @Override
    public final Collection<Object> values() {
        return getValues();
    }
}
