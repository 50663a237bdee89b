// Stand-in for the Google Maps SDK's binder proxy base (play-services-maps is not served); it hands on to
// play-services-basement's com.google.android.gms.internal.common.zza, which does the same work.
package mapsinternal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class BaseProxy extends com.google.android.gms.internal.common.zza {
    protected BaseProxy(IBinder remote, String descriptor) {
        super(remote, descriptor);
    }

    /** A parcel with the interface token already written. */
    protected final Parcel newParcel() {
        return zza();
    }

    /** Sends the call and returns the reply, past its exception header; the caller recycles it. */
    protected final Parcel transactForResult(int code, Parcel data) throws RemoteException {
        return zzB(code, data);
    }

    /** Sends the call and checks the reply's exception header. */
    protected final void transactVoid(int code, Parcel data) throws RemoteException {
        zzC(code, data);
    }
}
