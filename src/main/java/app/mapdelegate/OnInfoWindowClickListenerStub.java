/*
 * Receiving side of the info window click callback: dispatchTransaction decodes an incoming binder
 * call and forwards it to onInfoWindowClick, which a subclass supplies.
 */
package app.mapdelegate;

import android.os.Parcel;
import android.os.RemoteException;

import mapsinternal.BaseStub;
import mapsinternal.MarkerDelegate;
import mapsinternal.MarkerDelegateStub;
import mapsinternal.ParcelCodec;

public abstract class OnInfoWindowClickListenerStub extends
                                                    BaseStub implements
                                                                 OnInfoWindowClickListener {

    public OnInfoWindowClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnInfoWindowClickListener");
    }

    @Override
    protected final boolean dispatchTransaction(
    int code,
    Parcel data,
    Parcel reply,
    int flags) throws RemoteException {
        // Code 1 is the only call handled; any other code returns false and writes nothing to the
        // reply.
        switch (code) {
            case 1:
                MarkerDelegate marker = MarkerDelegateStub.asInterface(data.readStrongBinder());
                // Called once the marker binder has been read and before onInfoWindowClick runs.
                ParcelCodec.enforceNoDataAvail(data);
                onInfoWindowClick(marker);
                // Written only after onInfoWindowClick returns, so an exception thrown by it
                // leaves no success marker in the reply.
                reply.writeNoException();
                return true;
            default:
                return false;
        }
    }
}
