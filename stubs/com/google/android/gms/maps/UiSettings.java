// Stand-in for the Google Maps SDK's com.google.android.gms.maps.UiSettings (play-services-maps is not served).
// As in the SDK, each call goes to the map's app.mapdelegate.UiSettingsDelegate.
package com.google.android.gms.maps;

import android.os.RemoteException;

import com.google.android.gms.maps.model.RuntimeRemoteException;

import app.mapdelegate.UiSettingsDelegate;

public final class UiSettings {
    private final UiSettingsDelegate delegate;

    UiSettings(UiSettingsDelegate delegate) {
        this.delegate = delegate;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        try {
            delegate.setMapToolbarEnabled(enabled);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }
}
