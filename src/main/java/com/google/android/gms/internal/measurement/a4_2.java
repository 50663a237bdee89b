/*
 * Implements e3_2 with every method executing throw null, so each call raises NullPointerException
 * instead of returning.
 */
package com.google.android.gms.internal.measurement;

import nf.y5_2;

final class a4_2 implements e3_2 {
    @Override
    public final boolean b() {
        throw null;
    }

    @Override
    public final int c() {
        throw null;
    }

    @Override
    public final y5_2 a() {
        throw null;
    }
}
