/*
 * Holds a list read back as longs through j(i), and one int guarded by a presence bit. Writes go
 * through the static access$ methods: access$100 appends a batch of values to the list, and
 * access$300 sets the int together with its bit. The v dispatcher supplies the default instance
 * zza, fresh instances or a new z0_2, and A() obtains a z0_2 from zza.s().
 */
package com.google.android.gms.internal.measurement;

import java.util.List;

import nf.o5_2;
import nf.z5_2;

public final class a1_2 extends p2_2 implements z5_2 {
    static final a1_2 zza;
    /**
     * Presence bits; bit 1 is set when zzf is assigned through access$300 and is read by F().
     */
    int zze;
    int zzf;
    o5_2 zzg;

    static {
        a1_2 container = new a1_2();
        zza = container;
        p2_2.r(a1_2.class, zza);
    }

    private a1_2() {
        zzg = p2_2.l();
    }

    static void access$100(a1_2 message, Iterable values) {
        o5_2 current = message.zzg;
        // Swap in a mutable copy before appending.
        if (!current.c()) {
            message.zzg = p2_2.m(current);
        }
        n1_2.h(values, message.zzg);
    }

    /**
     * The bit is set together with the value, so F() returns true even after storing 0, which a
     * plain zero test on zzf could not tell apart.
     */
    static void access$300(a1_2 message, int value) {
        message.zze |= 1;
        message.zzf = value;
    }

    @Override
    protected final Object v(int op, Object arg1, Object arg2) {
        // op is 1-based: op 1 yields the byte 1, op 3 the result of p2_2.q for zza, op 4 a new
        // instance, op 5 a new z0_2 and op 6 the shared zza; op 2 and any other op give null.
        switch (op - 1) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                Object[] params = new Object[]{"", "", ""};
                return p2_2.q(zza, "", params);
            case 3:
                return new a1_2();
            case 4:
                return new z0_2(null);
            case 5:
                return zza;
            default:
                return null;
        }
    }

    public static z0_2 A() {
        return (z0_2) zza.s();
    }

    /**
     * Returns the current zzg object without copying; access$100 may later replace zzg, after
     * which a list returned earlier no longer shows new appends.
     */
    public final List C() {
        return zzg;
    }

    public final boolean F() {
        return (zze & 1) != 0;
    }

    public final int w() {
        return zzg.size();
    }

    public final int x() {
        return zzf;
    }

    public final long y(int i) {
        return zzg.j(i);
    }
}
