// Stand-in for the Google Maps SDK's com.google.android.gms.maps.model.Marker (play-services-maps is not served).
package com.google.android.gms.maps.model;

import mapsinternal.MarkerDelegate;

/** A marker on the map, backed by the map delegate's marker. */
public final class Marker {
    private final MarkerDelegate delegate;

    public Marker(MarkerDelegate delegate) {
        this.delegate = delegate;
    }
}
