/*
 * Defines a message type with an int, a boolean, a string and a list, and keeps one shared default
 * instance that the base class uses to create, describe and build messages.
 */
package com.google.android.gms.internal.measurement;

import nf.LabelMessageOrBuilder;
import nf.ProtoList;

public final class r_2 extends p2_2 implements LabelMessageOrBuilder {
    static final r_2 zza = new r_2();
    private int zze;
    private boolean zzh;
    private String zzf = "";
    private ProtoList zzg = p2_2.n();

    static {
        // Registers the default instance when the class loads.
        p2_2.r(r_2.class, zza);
    }

    private r_2() {}

    // Dispatches the generated-message operations by their one-based index.
    @Override
    protected final Object v(int operation, Object first, Object second) {
        // Operation 4 maps to case 3 and returns a new empty message; operation 2 falls through to
        // null.
        switch (operation - 1) {
            case 0:
                return (byte) 1;
            case 2: {
                Object[] objects = {"", "", "", x_2.class, ""};
                return p2_2.q(zza, "", objects);
            }
            case 3:
                return new r_2();
            case 4:
                return new q_2(null);
            case 5:
                return zza;
            default:
                return null;
        }
    }

    /**
     * Returns the empty string until the field is set.
     */
    public final String x() {
        return zzf;
    }
}
