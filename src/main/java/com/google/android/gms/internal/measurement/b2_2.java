/*
 * Keeps a byte buffer and three int counters; the constructor stores the buffer and sets c and e,
 * and c(int) shifts the counters while returning the previous e.
 */
package com.google.android.gms.internal.measurement;

import nf.a5_2;

final class b2_2 extends c2_2 {
    private final byte[] b;
    private int d;
    private int c;
    private int e;

    b2_2(
            byte[] buffer, int offset, int length, boolean discardUnknown, a5_2 unused) {
        super(null);
        e = Integer.MAX_VALUE;
        this.b = buffer;
        c = 0;
    }

    /**
     * Example: with c 0 and d 5, remaining is 5, so d stays 5, c becomes 0, e drops to 0 and the
     * old e is returned.
     */
    public final int c(int newLimit) throws zzko {
        int oldLimit = e;
        e = 0;
        int remaining = c + d;
        c = remaining;
        if (remaining > 0) {
            d = remaining;
            c = 0;
        } else {
            d = 0;
        }
        return oldLimit;
    }
}
