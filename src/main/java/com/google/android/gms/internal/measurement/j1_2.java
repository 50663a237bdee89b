/*
 * Message class whose default instance zza is built and registered with p2_2 at class load and
 * answers runtime requests through v. w returns field zzg, or f1_2.y() while zzg is null, and y
 * returns the list zzf itself, which each instance gets from p2_2.n().
 */
package com.google.android.gms.internal.measurement;

import java.util.List;

import nf.p5_2;
import nf.z5_2;

public final class j1_2 extends p2_2 implements z5_2 {
    static final j1_2 zza;

    private f1_2 zzg;
    private p5_2 zzf = p2_2.n();
    private int zze;

    static {
        zza = new j1_2();
        p2_2.r(j1_2.class, zza);
    }

    private j1_2() {}

    // Answers the runtime's requests by kind: initialization flag, message info, new instance, builder, default instance.
    @Override
    protected final Object v(int i, Object obj, Object obj2) {
        // Kinds start at 1, so i = 1 hits case 0; i = 2 or any value outside 1 to 6 returns null.
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 2: {
                Object[] objects = new Object[]{
                    "",
                    "",
                    m1_2.class,
                    ""
                };
                return p2_2.q(zza, "", objects);
            }
            case 3:
                return new j1_2();
            case 4:
                return new i1_2(null);
            case 5:
                return zza;
            default:
                return null;
        }
    }

    public final f1_2 w() {
        return zzg == null ? f1_2.y() : zzg;
    }

    public final List y() {
        return zzf;
    }
}
