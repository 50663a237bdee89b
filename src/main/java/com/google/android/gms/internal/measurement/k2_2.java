/*
 * Keeps field values in a z3_2 map keyed by g5_2 descriptors, checking each value's type before it
 * is stored. Writes go through c, which validates with d and then calls a.h. clone replays every
 * entry, both the indexed ones from j(i) and those from f(), through c on a fresh set, so copied
 * values are checked again. b() calls a.c() at most once, guarded by flag b. equals and hashCode
 * look only at the map a, so neither flag affects them.
 */
package com.google.android.gms.internal.measurement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nf.g5_2;
import nf.i6_2;
import nf.j6_2;
import nf.y5_2;

final class k2_2 {
    final z3_2 a;
    private boolean b;
    private boolean c;
    /**
     * Shared instance built with an empty s3_2(0) map and already passed through b().
     */
    private static final k2_2 d = new k2_2(true);

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof k2_2)) {
            return false;
        }

        k2_2 fieldSet = (k2_2) o;
        return this.a.equals(fieldSet.a);
    }

    @Override
    public final int hashCode() {
        return this.a.hashCode();
    }

    private k2_2() {
        this.a = new s3_2(16);
    }

    private k2_2(boolean isImmutable) {
        this.a = new s3_2(0);
        b();
        // The second call returns at once because flag b is already set.
        b();
    }

    public static k2_2 a() {
        throw null;
    }

    public final void b() {
        if (this.b) {
            return;
        }
        this.a.c();
        this.b = true;
    }

    // Repeated fields take a copy of the given list; every element is type-checked.
    public final void c(g5_2 fieldDescriptor, Object value) {
        if (fieldDescriptor.c()) {
            if (!(value instanceof List)) {
                throw new IllegalArgumentException("Wrong object type used with protocol message reflection.");
            }

            // The copy is filled before any check, so a failing element throws before a.h runs and
            // nothing is stored; for example, an Integer-typed field given [1, "x"] fails on "x".
            List list = new ArrayList<>();
            list.addAll((List) value);
            int size = list.size();
            for (int i = 0; i < size; i++) {
                Object els = list.get(i);
                d(fieldDescriptor, els);
            }
            value = list;
        } else {
            d(fieldDescriptor, value);
        }
        this.a.h(fieldDescriptor, value);
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        k2_2 copy = new k2_2();
        for (int i = 0; i < this.a.e(); i++) {
            Map.Entry entry = this.a.j(i);
            copy.c((g5_2) entry.getKey(), entry.getValue());
        }
        for (Map.Entry entry : (Iterable<Map.Entry>) this.a.f()) {
            copy.c((g5_2) entry.getKey(), entry.getValue());
        }
        // Flag b is not copied, so the clone has not been through b() even when the source has.
        copy.c = this.c;
        return copy;
    }

    // Checks that the value matches the Java type of the field.
    private static final void d(g5_2 fieldDescriptor, Object value) {
        i6_2 javaType = fieldDescriptor.b();

        r2_2.e(value);
        j6_2 wireType = javaType.e();
        boolean isValid = false;

        // Ordinals 0 and 7 both accept Integer, and 6 accepts a2_2 or byte[]. An ordinal above 8
        // leaves isValid false, so the value is always rejected.
        switch (wireType.ordinal()) {
            case 0:
                isValid = value instanceof Integer;
                break;
            case 1:
                isValid = value instanceof Long;
                break;
            case 2:
                isValid = value instanceof Float;
                break;
            case 3:
                isValid = value instanceof Double;
                break;
            case 4:
                isValid = value instanceof Boolean;
                break;
            case 5:
                isValid = value instanceof String;
                break;
            case 6:
                isValid = (value instanceof a2_2) || (value instanceof byte[]);
                break;
            case 7:
                isValid = value instanceof Integer;
                break;
            case 8:
                isValid = value instanceof y5_2;
                break;
        }
        if (!isValid) {
            throw new IllegalArgumentException(
                    String.format(
                            "Wrong object type used with protocol message reflection.\nField number: %d, field java type: %s, value type: %s\n",
                            Integer.valueOf(fieldDescriptor.a()),
                            fieldDescriptor.b().e(),
                            value.getClass().getName()));
        }
    }
}
