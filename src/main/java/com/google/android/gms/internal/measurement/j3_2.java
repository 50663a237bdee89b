package com.google.android.gms.internal.measurement;

final class j3_2 {
}
