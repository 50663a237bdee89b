// Stand-in for the Google Maps SDK's internal marker delegate stub (play-services-maps is not served).
package mapsinternal;

import android.os.IBinder;
import android.os.IInterface;

public final class MarkerDelegateStub {
    static final String DESCRIPTOR = "com.google.android.gms.maps.model.internal.IMarkerDelegate";

    private MarkerDelegateStub() {
    }

    /** The marker in this process where there is one, else a proxy over the binder; null for null. */
    public static MarkerDelegate asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof MarkerDelegate) {
            return (MarkerDelegate) local;
        }
        return new Proxy(binder);
    }

    private static final class Proxy extends BaseProxy implements MarkerDelegate {
        Proxy(IBinder binder) {
            super(binder, DESCRIPTOR);
        }
    }
}
