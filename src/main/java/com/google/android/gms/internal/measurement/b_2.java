/*
 * Mutator for c_2 that replaces elements of its two lists and reads them back. Before each write
 * it does the same q and u() step as b1.
 */
package com.google.android.gms.internal.measurement;

import nf.z5_2;

public final class b_2 extends n2_2 implements z5_2 {
    private b_2() {
        super(c_2.zza);
    }

    /**
     * Replaces element i of zzh with the e_2 returned by itemBuilder.r(); a null result throws
     * inside access$200 before the list is touched.
     */
    public final b_2 x(int i, d_2 itemBuilder) {
        if (q) {
            u();
            q = false;
        }
        c_2.access$200((c_2) p, i, (e_2) itemBuilder.r());
        return this;
    }

    public final b_2 y(int i, k_2 valueBuilder) {
        if (q) {
            u();
            q = false;
        }
        c_2.access$100((c_2) p, i, (l_2) valueBuilder.r());
        return this;
    }

    b_2(a_2 marker) {
        super(c_2.zza);
    }

    public final e_2 A(int i) {
        return ((c_2) p).B(i);
    }

    public final l_2 B(int i) {
        return ((c_2) p).C(i);
    }

    /**
     * v counts zzh, the e_2 list, and w counts zzg, the l_2 list, matching A and B respectively.
     */
    public final int v() {
        return ((c_2) p).x();
    }

    public final int w() {
        return ((c_2) p).y();
    }
}
