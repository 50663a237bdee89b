/*
 * Empty package-private final class that declares no members.
 */
package com.google.android.gms.internal.measurement;

final class d1_2 {}
