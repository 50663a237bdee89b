/*
 * Empty class; the b1 and c0_2 constructors each take it as a parameter.
 */
package com.google.android.gms.internal.measurement;

final class a0_2 {}
