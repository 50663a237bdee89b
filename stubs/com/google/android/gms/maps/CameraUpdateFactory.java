// Stand-in for the Google Maps SDK's com.google.android.gms.maps.CameraUpdateFactory (play-services-maps is not served).
// As in the SDK, updates are made by an app.mapdelegate.CameraUpdateFactoryDelegate; the stand-in's
// is com.google.android.gms.maps.internal.InProcessCameraUpdateFactoryDelegate.
package com.google.android.gms.maps;

import android.os.RemoteException;

import com.google.android.gms.maps.internal.InProcessCameraUpdateFactoryDelegate;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import app.mapdelegate.CameraUpdateFactoryDelegate;

public final class CameraUpdateFactory {
    private static final CameraUpdateFactoryDelegate delegate = new InProcessCameraUpdateFactoryDelegate();

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        try {
            return new CameraUpdate(delegate.newLatLngZoom(latLng, zoom));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }
}
