// Stand-in for the Google Maps SDK's com.google.android.gms.maps.GoogleMap (play-services-maps is not served).
// As in the SDK, each call goes to the map's delegate (app.mapdelegate.GoogleMapDelegate); the
// stand-in's delegate is com.google.android.gms.maps.internal.InProcessGoogleMapDelegate.
package com.google.android.gms.maps;

import android.os.RemoteException;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import app.mapdelegate.GoogleMapDelegate;

public class GoogleMap {
    private final GoogleMapDelegate delegate;
    private UiSettings uiSettings;

    public GoogleMap(GoogleMapDelegate delegate) {
        this.delegate = delegate;
    }

    public final void clear() {
        try {
            delegate.clear();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final void setMapType(int type) {
        try {
            delegate.setMapType(type);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final void setMyLocationEnabled(boolean enabled) {
        try {
            delegate.setMyLocationEnabled(enabled);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final UiSettings getUiSettings() {
        try {
            if (uiSettings == null) {
                uiSettings = new UiSettings(delegate.getUiSettings());
            }
            return uiSettings;
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final Marker addMarker(MarkerOptions options) {
        try {
            return new Marker(delegate.addMarker(options));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /** The stand-in moves the camera at once and then reports the animation finished. */
    public final void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        try {
            delegate.animateCamera(update.getWrapped());
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        if (callback != null) {
            callback.onFinish();
        }
    }

    public interface CancelableCallback {
        void onFinish();
    }
}
