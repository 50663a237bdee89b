// Stand-in for the Google Maps SDK's com.google.android.gms.maps.model.BitmapDescriptor (play-services-maps is not served).
package com.google.android.gms.maps.model;

/** The image of a marker, by drawable resource id. */
public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
