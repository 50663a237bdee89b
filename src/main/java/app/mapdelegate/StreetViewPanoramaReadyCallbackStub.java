/*
 * Receiving side of StreetViewPanoramaReadyCallback: dispatchTransaction turns an incoming code 1
 * call into an onStreetViewPanoramaReady call, with the delegate resolved from the binder that was
 * sent.
 */
package app.mapdelegate;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import mapsinternal.BaseStub;
import mapsinternal.ParcelCodec;

public abstract class StreetViewPanoramaReadyCallbackStub extends BaseStub implements StreetViewPanoramaReadyCallback {

    public StreetViewPanoramaReadyCallbackStub() {
        super("com.google.android.gms.maps.internal.IOnStreetViewPanoramaReadyCallback");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException {
        switch (code) {
            case 1:
                StreetViewPanoramaDelegate streetViewPanoramaDelegate;
                IBinder binder = data.readStrongBinder();
                // A null binder yields a null delegate, which is passed straight to the callback.
                if (binder == null) {
                    streetViewPanoramaDelegate = null;
                } else {
                    // When the binder belongs to an object in this process, queryLocalInterface
                    // returns that object and it is used directly; otherwise a
                    // StreetViewPanoramaDelegateProxy wraps the binder so calls go across. The
                    // descriptor here matches the one the proxy uses.
                    IInterface localInterface =
                    binder.queryLocalInterface(
                    "com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate");
                    if (localInterface instanceof StreetViewPanoramaDelegate) {
                        streetViewPanoramaDelegate = (StreetViewPanoramaDelegate) localInterface;
                    } else {
                        streetViewPanoramaDelegate =
                        new StreetViewPanoramaDelegateProxy(binder);
                    }
                }
                ParcelCodec.enforceNoDataAvail(data);
                onStreetViewPanoramaReady(streetViewPanoramaDelegate);
                reply.writeNoException();
                return true;
            // Other codes return false and write nothing to the reply.
            default:
                return false;
        }
    }
}
