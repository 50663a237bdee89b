/*
 * Message class holding three strings, a boolean, an int read through nf.y2_2.a, and a bit field
 * zze of presence flags. The static default zza is registered with p2_2 and is also what x()
 * returns. v answers runtime requests, handing out fresh instances or an h_2 builder.
 */
package com.google.android.gms.internal.measurement;

import nf.z5_2;

public final class j_2 extends p2_2 implements z5_2 {
    static final j_2 zza;

    private String zzh = "";
    private String zzi = "";
    private String zzj = "";
    private boolean zzg;
    private int zzf;
    private int zze;

    static {
        zza = new j_2();
        p2_2.r(j_2.class, zza);
    }

    /**
     * Private, so instances come only from the static block and case 3 of v.
     */
    private j_2() {}

    // Answers the runtime's requests by kind: initialization flag, message info, new instance, builder, default instance.
    @Override
    protected final Object v(int i, Object obj, Object obj2) {
        // i - 1 shifts kinds from 1: i = 6 returns zza, while i = 2 or any value outside 1 to 6
        // returns null.
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 2: {
                Object[] objects = {
                    "",
                    "",
                    i_2.a,
                    "",
                    "",
                    "",
                    ""
                };
                return p2_2.q(zza, "", objects);
            }
            case 3:
                return new j_2();
            case 4:
                return new h_2(null);
            case 5:
                return zza;
            default:
                return null;
        }
    }

    public static j_2 x() {
        return zza;
    }

    public final String A() {
        return zzj;
    }

    public final String B() {
        return zzi;
    }

    public final boolean C() {
        return zzg;
    }

    /**
     * Each of D through H tests one independent bit of zze: D 1, F 2, E 4, H 8, G 16.
     */
    public final boolean D() {
        return (zze & 1) != 0;
    }

    public final boolean E() {
        return (zze & 4) != 0;
    }

    public final boolean F() {
        return (zze & 2) != 0;
    }

    public final boolean G() {
        return (zze & 16) != 0;
    }

    public final boolean H() {
        return (zze & 8) != 0;
    }

    // An unknown value is reported as 1.
    public final int I() {
        int i = nf.y2_2.a(zzf);
        if (i == 0) {
            return 1;
        }
        return i;
    }

    public final String y() {
        return zzh;
    }
}
