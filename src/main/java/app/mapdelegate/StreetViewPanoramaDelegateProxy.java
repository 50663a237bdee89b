/*
 * Caller-side binder proxy for StreetViewPanoramaDelegate that adds only a constructor binding the
 * binder to the panorama delegate descriptor.
 */
package app.mapdelegate;

import android.os.IBinder;

import mapsinternal.BaseProxy;

public final class StreetViewPanoramaDelegateProxy extends BaseProxy implements
                                                                          StreetViewPanoramaDelegate {

    StreetViewPanoramaDelegateProxy(IBinder binder) {
        super(binder, "com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate");
    }
}
