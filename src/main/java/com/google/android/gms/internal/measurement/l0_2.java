/*
 * Message class with a string zzf, a long zzg and presence bits zze, whose default zza is
 * registered with p2_2; w() returns a k0_2 from zza.s() for building values.
 */
package com.google.android.gms.internal.measurement;

import nf.z5_2;

public final class l0_2 extends p2_2 implements z5_2 {
    static final l0_2 zza;

    String zzf = "";
    /**
     * k0_2.w sets bit 1 along with zzf, and k0_2.v sets bit 2 along with zzg.
     */
    int zze;
    long zzg;

    static {
        zza = new l0_2();
        p2_2.r(l0_2.class, zza);
    }

    // Answers the runtime's requests by kind: initialization flag, message info, new instance, builder, default instance.
    @Override
    protected final Object v(int i, Object obj, Object obj2) {
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 2: {
                Object[] objects = {
                    "",
                    "",
                    ""
                };
                return p2_2.q(zza, "", objects);
            }
            case 3:
                return new l0_2();
            case 4:
                return new k0_2(null);
            case 5:
                return zza;
            default:
                return null;
        }
    }

    private l0_2() {}

    public static k0_2 w() {
        return (k0_2) zza.s();
    }
}
