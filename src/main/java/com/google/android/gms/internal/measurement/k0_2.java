/*
 * Chainable n2_2 over l0_2 that sets zzg or zzf on the held message p and marks bit 2 or bit 1 of
 * its zze.
 */
package com.google.android.gms.internal.measurement;

import nf.z5_2;

public final class k0_2 extends n2_2 implements z5_2 {
    private k0_2() {
        super(l0_2.zza);
    }

    public final k0_2 v(long j) {
        if (this.q) {
            u();
            this.q = false;
        }
        ((l0_2) this.p).zze |= 2;
        ((l0_2) this.p).zzg = j;
        return this;
    }

    public final k0_2 w(String name) {
        if (this.q) {
            u();
            this.q = false;
        }
        // Throws NullPointerException for a null name before any field changes.
        name.getClass();
        ((l0_2) this.p).zze |= 1;
        ((l0_2) this.p).zzf = name;
        return this;
    }

    k0_2(a0_2 emptyMarker) {
        super(l0_2.zza);
    }
}
