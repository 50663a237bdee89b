/*
 * Extends n2_2 starting from m1_2.zza, adding no methods of its own.
 */
package com.google.android.gms.internal.measurement;

import nf.z5_2;

public final class k1_2 extends n2_2 implements z5_2 {
    k1_2(d1_2 unusedHolder) {
        super(m1_2.zza);
    }
}
