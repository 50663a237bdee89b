/*
 * An n2_2 subclass for d0_2 that has only a constructor and no mutators.
 */
package com.google.android.gms.internal.measurement;

import nf.z5_2;

public final class c0_2 extends n2_2 implements z5_2 {
    c0_2(a0_2 marker) {
        super(d0_2.zza);
    }
}
