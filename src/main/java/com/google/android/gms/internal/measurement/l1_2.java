/*
 * Singleton m5_2 whose j accepts an int exactly when nf.e3_2.a returns nonzero for it.
 */
package com.google.android.gms.internal.measurement;

import nf.m5_2;

final class l1_2 implements m5_2 {
    static final m5_2 a;

    static {
        a = new l1_2();
    }

    private l1_2() {}

    @Override
    public final boolean j(int i) {
        return nf.e3_2.a(i) != 0;
    }
}
