/*
 * A message of longs, strings and a double with presence bits in zze: 1 for zzf, 2 for zzg, 4 for
 * zzh, 8 for zzi and 32 for zzk. The static access$ methods, called by b1, either set a field with
 * its bit or clear both. M, N, O and P read bits 32, 8, 1 and 4. v dispatches on a 1-based op to
 * supply the default instance zza, fresh instances or a new b1.
 */
package com.google.android.gms.internal.measurement;

import nf.z5_2;

public final class c1_2 extends p2_2 implements z5_2 {
    static final c1_2 zza;
    String zzh;
    long zzi;
    int zze;
    String zzg;
    long zzf;
    private float zzj;
    double zzk;

    static {
        c1_2 message = new c1_2();
        zza = message;
        p2_2.r(c1_2.class, zza);
    }

    /**
     * Both strings are set here and the setters reject null, so C() and D() return non-null values
     * on instances built through this class.
     */
    private c1_2() {
        zzg = "";
        zzh = "";
    }

    /**
     * Same 1-based op dispatch as a1_2: op 5 returns a new b1, whose edits route back through the
     * access$ methods, and op 6 returns the shared zza.
     */
    @Override
    protected final Object v(int op, Object arg1, Object arg2) {
        switch (op - 1) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                Object[] params =
                        new Object[] {"", "", "", "", "", "", ""};
                return p2_2.q(zza, "", params);
            case 3:
                return new c1_2();
            case 4:
                return new b1(null);
            case 5:
                return zza;
            default:
                return null;
        }
    }

    public static b1 A() {
        return (b1) zza.s();
    }

    static void access$200(c1_2 message, long i) {
        message.zze |= 1;
        message.zzf = i;
    }

    /**
     * getClass() throws NullPointerException for a null name before zze or zzg change, so a failed
     * call leaves the message as it was.
     */
    static void access$300(c1_2 message, String name) {
        name.getClass();
        message.zze |= 2;
        message.zzg = name;
    }

    static void access$400(c1_2 message, String category) {
        category.getClass();
        message.zze |= 4;
        message.zzh = category;
    }

    /**
     * -5 is ~4, so only bit 4 is cleared; for example zze 13 (bits 1, 4 and 8) becomes 9. zzh
     * takes the default instance's value.
     */
    static void access$500(c1_2 message) {
        message.zze &= -5;
        message.zzh = zza.zzh;
    }

    static void access$600(c1_2 message, long i) {
        message.zze |= 8;
        message.zzi = i;
    }

    /**
     * -9 is ~8, so only bit 8 is cleared, and zzi returns to 0.
     */
    static void access$700(c1_2 message) {
        message.zze &= -9;
        message.zzi = 0L;
    }

    static void access$800(c1_2 message, double value) {
        message.zze |= 32;
        message.zzk = value;
    }

    /**
     * -33 is ~32, so only bit 32 is cleared, which makes M() false.
     */
    static void access$900(c1_2 message) {
        message.zze &= -33;
        message.zzk = 0.0;
    }

    public final long y() {
        return zzf;
    }

    public final String C() {
        return zzg;
    }

    public final long x() {
        return zzi;
    }

    public final String D() {
        return zzh;
    }

    public final double w() {
        return zzk;
    }

    public final boolean M() {
        return (zze & 32) != 0;
    }

    public final boolean N() {
        return (zze & 8) != 0;
    }

    public final boolean O() {
        return (zze & 1) != 0;
    }

    public final boolean P() {
        return (zze & 4) != 0;
    }
}
