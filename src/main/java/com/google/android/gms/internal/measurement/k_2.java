/*
 * Chainable n2_2 over l_2's default instance; v runs u() once if flag q is set, then passes the
 * string to l_2.access$200.
 */
package com.google.android.gms.internal.measurement;

import nf.z5_2;

public final class k_2 extends n2_2 implements z5_2 {
    private k_2() {
        super(l_2.zza);
    }

    public final k_2 v(String value) {
        if (this.q) {
            u();
            this.q = false;
        }
        l_2.access$200((l_2) this.p, value);
        return this;
    }

    k_2(a_2 emptyBuilderMarker) {
        super(l_2.zza);
    }
}
