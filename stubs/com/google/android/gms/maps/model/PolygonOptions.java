// Stand-in for the Google Maps SDK's com.google.android.gms.maps.model.PolygonOptions (play-services-maps is not served).
// Only named in the map delegate's signatures; the stand-in draws no such shape.
package com.google.android.gms.maps.model;

public final class PolygonOptions {
}
