// Stand-in for the Google Maps SDK's binder stub base (play-services-maps is not served); it hands on to
// play-services-basement's com.google.android.gms.internal.common.zzb, which checks the interface token
// before each call.
package mapsinternal;

import android.os.Parcel;
import android.os.RemoteException;

public abstract class BaseStub extends com.google.android.gms.internal.common.zzb {
    protected BaseStub(String descriptor) {
        super(descriptor);
    }

    @Override
    protected final boolean zza(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return dispatchTransaction(code, data, reply, flags);
    }

    /** Returns false for a code the interface does not know. */
    protected abstract boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException;
}
