/*
 * Caller-side proxy for StreetViewPanoramaViewDelegate. Each method writes its arguments into a
 * fresh parcel and sends them under its own transaction code, using transactVoid when nothing
 * comes back and transactForResult when the reply is read.
 */
package app.mapdelegate;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import mapsinternal.BaseProxy;
import mapsinternal.ParcelCodec;
import com.google.android.gms.dynamic.IObjectWrapper;

public final class StreetViewPanoramaViewDelegateProxy extends BaseProxy implements
                                                                              StreetViewPanoramaViewDelegate {

    StreetViewPanoramaViewDelegateProxy(IBinder binder) {
        super(binder, "com.google.android.gms.maps.internal.IStreetViewPanoramaViewDelegate");
    }

    @Override
    public final void getStreetViewPanoramaAsync(StreetViewPanoramaReadyCallback streetViewPanoramaReadyCallback)
    throws RemoteException {
        Parcel data = newParcel();
        // The callback is written as a binder, so the remote side can invoke it.
        ParcelCodec.writeStrongInterface(data, streetViewPanoramaReadyCallback);
        transactVoid(9, data);
    }

    @Override
    public final void onInflate(Bundle bundle) throws RemoteException {
        Parcel data = newParcel();
        ParcelCodec.writeParcelable(data, bundle);
        // Code 7; the reply begins with an int flag, and when that flag is non-zero the rest is
        // read back into the same bundle, so the caller's bundle is updated in place, while a 0
        // flag leaves it unchanged.
        Parcel reply = transactForResult(7, data);
        if (reply.readInt() != 0) {
            bundle.readFromParcel(reply);
        }
        reply.recycle();
    }

    @Override
    public final IObjectWrapper getView() throws RemoteException {
        // Code 8 with no arguments; the binder that is read is wrapped as an IObjectWrapper before
        // the reply is recycled.
        Parcel reply = transactForResult(8, newParcel());
        IObjectWrapper
        view = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return view;
    }

    @Override
    public final void onCreate(Bundle bundle) throws RemoteException {
        Parcel data = newParcel();
        ParcelCodec.writeParcelable(data, bundle);
        // The lifecycle codes are 2 for onCreate, 3 onResume, 5 onDestroy, 10 onStart and 11
        // onStop, and they must match the remote side.
        transactVoid(2, data);
    }

    @Override
    public final void onDestroy() throws RemoteException {
        transactVoid(5, newParcel());
    }

    @Override
    public final void onResume() throws RemoteException {
        transactVoid(3, newParcel());
    }

    @Override
    public final void onStart() throws RemoteException {
        transactVoid(10, newParcel());
    }

    @Override
    public final void onStop() throws RemoteException {
        transactVoid(11, newParcel());
    }
}
