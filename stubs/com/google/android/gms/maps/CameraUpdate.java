// Stand-in for the Google Maps SDK's com.google.android.gms.maps.CameraUpdate (play-services-maps is not served).
package com.google.android.gms.maps;

import com.google.android.gms.dynamic.IObjectWrapper;

/** A camera move made by the camera update factory's delegate, handed as is to the map's delegate. */
public final class CameraUpdate {
    private final IObjectWrapper wrapped;

    CameraUpdate(IObjectWrapper wrapped) {
        this.wrapped = wrapped;
    }

    IObjectWrapper getWrapped() {
        return wrapped;
    }
}
