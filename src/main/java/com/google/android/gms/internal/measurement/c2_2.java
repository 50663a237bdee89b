package com.google.android.gms.internal.measurement;

import nf.b5_2;

public class c2_2 {
    static final public int a = 0;

    c2_2(b5_2 decoder) {}

    // ZigZag decoding of a 32-bit value.
    public static int a(int value) {
        return (value >>> 1) ^ -(value & 1);
    }

    // ZigZag decoding of a 64-bit value.
    public static long b(long value) {
        return (value >>> 1) ^ -(value & 1L);
    }
}
