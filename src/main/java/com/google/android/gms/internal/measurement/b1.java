/*
 * Mutator for c1_2 that passes c1_2's default instance to the n2_2 constructor and edits the c1_2
 * held in p. Every method that edits p first calls u() and clears q when q is set. It then
 * forwards to exactly one c1_2 access$ method and returns this for chaining.
 */
package com.google.android.gms.internal.measurement;

import nf.z5_2;

public final class b1 extends n2_2 implements z5_2 {
    private b1() {
        super(c1_2.zza);
    }

    /**
     * Stores i into zzi and sets presence bit 8 of the message.
     */
    public final b1 A(long i) {
        if (q) {
            u();
            q = false;
        }
        c1_2.access$600((c1_2) p, i);
        return this;
    }

    /**
     * Sets zzg and bit 2; a null name throws NullPointerException inside access$300 before the
     * message fields change.
     */
    public final b1 B(String name) {
        if (q) {
            u();
            q = false;
        }
        c1_2.access$300((c1_2) p, name);
        return this;
    }

    /**
     * Stores i into zzf and sets bit 1, which c1_2.O() reads.
     */
    public final b1 C(long i) {
        if (q) {
            u();
            q = false;
        }
        c1_2.access$200((c1_2) p, i);
        return this;
    }

    /**
     * Sets zzh and bit 4; a null category throws as in B.
     */
    public final b1 D(String category) {
        if (q) {
            u();
            q = false;
        }
        c1_2.access$400((c1_2) p, category);
        return this;
    }

    /**
     * Resets zzk to 0.0 and clears bit 32.
     */
    public final b1 v() {
        if (q) {
            u();
            q = false;
        }
        c1_2.access$900((c1_2) p);
        return this;
    }

    b1(a0_2 marker) {
        super(c1_2.zza);
    }

    /**
     * Resets zzi to 0 and clears bit 8.
     */
    public final b1 w() {
        if (q) {
            u();
            q = false;
        }
        c1_2.access$700((c1_2) p);
        return this;
    }

    /**
     * Clears bit 4 and restores zzh from c1_2's default instance.
     */
    public final b1 x() {
        if (q) {
            u();
            q = false;
        }
        c1_2.access$500((c1_2) p);
        return this;
    }

    /**
     * Sets zzk and bit 32, so c1_2.M() then reports true.
     */
    public final b1 y(double value) {
        if (q) {
            u();
            q = false;
        }
        c1_2.access$800((c1_2) p, value);
        return this;
    }
}
