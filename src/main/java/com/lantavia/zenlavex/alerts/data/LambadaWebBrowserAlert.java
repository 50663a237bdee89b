/*
 * Alert of type 6, the same code as LambadaAdAlert, for a single LambadaSocialBrowserUrl. The
 * URL's origin is the key, both timestamps are taken at construction, and the URL set holds just
 * that URL. It adds no fields, so parceling is left to the base class.
 */
package com.lantavia.zenlavex.alerts.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import com.lantavia.zenlavex.alerts.data.urls.LambadaSocialBrowserUrl;

import java.util.Collections;
import java.util.HashSet;

public class LambadaWebBrowserAlert extends LambadaZenlaVex implements Parcelable {
    public static final Parcelable.Creator<LambadaWebBrowserAlert> CREATOR = new Parcelable.Creator<LambadaWebBrowserAlert>() {
        @Override
        public LambadaWebBrowserAlert createFromParcel(Parcel parcel) {
            return new LambadaWebBrowserAlert(parcel);
        }

        @Override
        public LambadaWebBrowserAlert[] newArray(int size) {
            return new LambadaWebBrowserAlert[size];
        }
    };

    public LambadaWebBrowserAlert(LambadaSocialBrowserUrl url) {
        super(6, url.getOrigin(), System.currentTimeMillis(), SystemClock.elapsedRealtime(), new HashSet<>(Collections.singletonList(url)));
    }

    protected LambadaWebBrowserAlert(Parcel in) {
        super(in);
    }
}
