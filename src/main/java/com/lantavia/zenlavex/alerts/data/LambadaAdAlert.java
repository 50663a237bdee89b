/*
 * Alert of type 6 built from an AdInfo. The package name is the key, both timestamps are taken at
 * construction, and the ad's URLs form the URL set. It adds no fields, so parceling is left to the
 * base class.
 */
package com.lantavia.zenlavex.alerts.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import ads.AdInfo;

public class LambadaAdAlert extends LambadaZenlaVex implements Parcelable {

    public static final Parcelable.Creator<LambadaAdAlert> CREATOR = new Parcelable.Creator<LambadaAdAlert>() {
        @Override
        public LambadaAdAlert createFromParcel(Parcel parcel) {
            return new LambadaAdAlert(parcel);
        }

        @Override
        public LambadaAdAlert[] newArray(int size) {
            return new LambadaAdAlert[size];
        }
    };

    public LambadaAdAlert(AdInfo adInfo) {
        super(6, adInfo.getPackageName(), System.currentTimeMillis(), SystemClock.elapsedRealtime(), adInfo.getUrls());
    }

    protected LambadaAdAlert(Parcel in) {
        super(in);
    }
}
