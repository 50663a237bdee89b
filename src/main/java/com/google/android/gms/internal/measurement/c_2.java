/*
 * A message with two p5_2 lists, zzg holding l_2 values and zzh holding e_2 values, plus an int
 * zzf and presence bits in zze. access$100 and access$200, called by b_2, replace the element at
 * an index. Before that, they swap in p2_2.o(current) when the list's c() is false. The getters
 * return elements, sizes or the lists themselves. v supplies the default instance, new instances
 * or a new b_2, and its op 3 array includes l_2.class and e_2.class.
 */
package com.google.android.gms.internal.measurement;

import java.util.List;

import nf.p5_2;
import nf.z5_2;

public final class c_2 extends p2_2 implements z5_2 {
    static final c_2 zza;

    private int zze;
    private int zzf;
    private boolean zzi;
    private boolean zzj;
    p5_2 zzg;
    p5_2 zzh;

    static {
        c_2 message = new c_2();
        zza = message;
        p2_2.r(c_2.class, zza);
    }

    /**
     * Both lists start as p2_2.n() results and are replaced by p2_2.o results on the first write
     * whose c() check is false.
     */
    private c_2() {
        zzg = p2_2.n();
        zzh = p2_2.n();
    }

    /**
     * Checks value for null first, then swaps the list if needed, then calls set, which replaces
     * an existing element, so i must index an element already present.
     */
    static void access$100(c_2 message, int i, l_2 value) {
        value.getClass();
        p5_2 current = message.zzg;
        if (!current.c()) {
            message.zzg = p2_2.o(current);
        }
        message.zzg.set(i, value);
    }

    /**
     * Same steps as access$100, applied to zzh with an e_2 item.
     */
    static void access$200(c_2 message, int i, e_2 item) {
        item.getClass();
        p5_2 current = message.zzh;
        if (!current.c()) {
            message.zzh = p2_2.o(current);
        }
        message.zzh.set(i, item);
    }

    @Override
    protected final Object v(int op, Object arg1, Object arg2) {
        switch (op - 1) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                Object[] fields =
                        new Object[] {
                            "",
                            "",
                            "",
                            l_2.class,
                            "",
                            e_2.class,
                            "",
                            ""
                        };
                return p2_2.q(zza, "", fields);
            case 3:
                return new c_2();
            case 4:
                return new b_2(null);
            case 5:
                return zza;
            default:
                return null;
        }
    }

    /**
     * B and x() both refer to zzh; C and y() both refer to zzg.
     */
    public final e_2 B(int i) {
        return (e_2) zzh.get(i);
    }

    public final l_2 C(int i) {
        return (l_2) zzg.get(i);
    }

    public final List D() {
        return zzh;
    }

    public final List E() {
        return zzg;
    }

    public final boolean H() {
        return (zze & 1) != 0;
    }

    public final int w() {
        return zzf;
    }

    public final int x() {
        return zzh.size();
    }

    public final int y() {
        return zzg.size();
    }
}
