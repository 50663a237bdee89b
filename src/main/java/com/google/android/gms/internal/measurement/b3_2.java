/*
 * A LinkedHashMap that can be frozen: o marks it writable, and every mutating override calls m()
 * first, which throws UnsupportedOperationException once o is false. A shared empty instance from
 * c() is frozen in the static block, e() gives a writable copy, and f() freezes a map in place.
 * equals and hashCode treat byte[] values by content, so maps that compare equal also hash alike.
 */
package com.google.android.gms.internal.measurement;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class b3_2 extends LinkedHashMap {
    /**
     * Shared empty instance; it is frozen, so any write to it throws.
     */
    private static final b3_2 p;
    private boolean o;

    static {
        final b3_2 emptyMap = new b3_2();
        p = emptyMap;
        emptyMap.o = false;
    }

    /**
     * Both constructors start writable; only f() and the static block set o to false.
     */
    private b3_2() {
        o = true;
    }

    private b3_2(Map map) {
        super(map);
        o = true;
    }

    @Override
    public final void clear() {
        m();
        super.clear();
    }

    @Override
    public final boolean equals(Object object) {
        // Any Map type is accepted, so a plain map with the same size and equal entries compares
        // equal to a b3_2.
        if (!(object instanceof Map)) {
            return false;
        }
        Map otherMap = (Map) object;
        if (this == otherMap) {
            return true;
        }
        if (size() != otherMap.size()) {
            return false;
        }

        for (Map.Entry entry : (Set<Map.Entry>) entrySet()) {
            if (!otherMap.containsKey(entry.getKey())) {
                return false;
            }
            Object value1 = entry.getValue();
            Object value2 = otherMap.get(entry.getKey());
            // Byte arrays are compared by content.
            if ((value1 instanceof byte[]) && (value2 instanceof byte[])) {
                if (Arrays.equals((byte[]) value1, (byte[]) value2)) {
                    continue;
                } else {
                    return false;
                }
            }
            // Non-array values use value1's own equals, so a byte[] compared with a non-array
            // value falls back to the array's identity equals.
            if (!value1.equals(value2)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Hashes byte[] by content through r2_2.b, to match the content comparison in equals; other
     * objects use hashCode().
     */
    private static int l(Object obj) {
        if (obj instanceof byte[]) {
            return r2_2.b((byte[]) obj);
        }
        return obj.hashCode();
    }

    public static b3_2 c() {
        return p;
    }

    private final void m() {
        if (!o) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Returns a new writable map even when this one is frozen; an empty source gives a fresh empty
     * map instead of a copy.
     */
    public final b3_2 e() {
        if (isEmpty()) {
            return new b3_2();
        }
        return new b3_2(this);
    }

    /**
     * An empty map returns Collections.emptySet(), so hashCode's loop runs zero times and yields
     * 0.
     */
    @Override
    public final Set entrySet() {
        if (isEmpty()) {
            return Collections.emptySet();
        }
        return super.entrySet();
    }

    public final void f() {
        o = false;
    }

    public final boolean j() {
        return o;
    }

    /**
     * Merges other into this map; writability is checked first, so a frozen target throws even
     * when other is empty.
     */
    public final void g(b3_2 other) {
        m();
        if (!other.isEmpty()) {
            putAll(other);
        }
    }

    /**
     * Sums key hash XOR value hash over all entries, so order does not matter: for Integer entries
     * 3→5 and 1→1 the result is (3^5)+(1^1) = 6+0 = 6.
     */
    @Override
    public final int hashCode() {
        int result = 0;

        Iterator iterator = entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            Object key = entry.getKey();
            Object value = entry.getValue();
            result += l(key) ^ l(value);
        }

        return result;
    }

    @Override
    public final Object put(Object key, Object value) {
        m();
        r2_2.e(key);
        r2_2.e(value);
        return super.put(key, value);
    }

    /**
     * Every key and value passes r2_2.e before super.putAll runs, so if that call throws for any
     * entry, none of the entries are inserted.
     */
    @Override
    public final void putAll(Map map) {
        m();
        for (Object key : map.keySet()) {
            r2_2.e(key);
            r2_2.e(map.get(key));
        }
        super.putAll(map);
    }

    @Override
    public final Object remove(Object key) {
        m();
        return super.remove(key);
    }
}
