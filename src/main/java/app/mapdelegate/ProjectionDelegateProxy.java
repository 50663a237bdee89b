/*
 * Caller-side proxy for ProjectionDelegate. Each method packs its argument into a fresh parcel,
 * sends it under a fixed transaction code, reads the answer from the reply and recycles the reply
 * before returning.
 */
package app.mapdelegate;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

import mapsinternal.BaseProxy;
import mapsinternal.ParcelCodec;
import com.google.android.gms.dynamic.IObjectWrapper;

public final class ProjectionDelegateProxy extends BaseProxy implements
                                                                 ProjectionDelegate {

    ProjectionDelegateProxy(IBinder binder) {
        // The descriptor string names the remote interface this proxy talks to.
        super(binder, "com.google.android.gms.maps.internal.IProjectionDelegate");
    }

    @Override
    public final LatLng fromScreenLocation(IObjectWrapper screenLocation) throws RemoteException {
        Parcel data = newParcel();
        ParcelCodec.writeStrongInterface(data, screenLocation);
        // Code 1; codes 2 and 3 serve the other two methods, and all three must match the remote
        // side.
        Parcel reply = transactForResult(1, data);
        // Read before reply.recycle, since a recycled reply cannot be read.
        LatLng latLng = (LatLng) ParcelCodec.createParcelable(reply, LatLng.CREATOR);
        reply.recycle();
        return latLng;
    }

    @Override
    public final IObjectWrapper toScreenLocation(LatLng latLng) throws RemoteException {
        Parcel data = newParcel();
        ParcelCodec.writeParcelable(data, latLng);
        Parcel reply = transactForResult(2, data);
        IObjectWrapper
        screenLocation = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return screenLocation;
    }

    @Override
    public final VisibleRegion getVisibleRegion() throws RemoteException {
        // Sends an empty request parcel because this call takes no arguments.
        Parcel reply = transactForResult(3, newParcel());
        VisibleRegion visibleRegion = (VisibleRegion) ParcelCodec.createParcelable(reply, VisibleRegion.CREATOR);
        reply.recycle();
        return visibleRegion;
    }
}
