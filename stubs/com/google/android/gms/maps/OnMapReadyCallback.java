// Stand-in for the Google Maps SDK's com.google.android.gms.maps.OnMapReadyCallback (play-services-maps is not served).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
