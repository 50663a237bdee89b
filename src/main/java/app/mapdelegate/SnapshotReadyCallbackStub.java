/*
 * Receiving side of SnapshotReadyCallback: dispatchTransaction decodes code 1 as a Bitmap for
 * onSnapshotReady and code 2 as an IObjectWrapper for onError.
 */
package app.mapdelegate;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.RemoteException;

import mapsinternal.BaseStub;
import mapsinternal.ParcelCodec;
import com.google.android.gms.dynamic.IObjectWrapper;

public abstract class SnapshotReadyCallbackStub extends BaseStub implements SnapshotReadyCallback {

    public SnapshotReadyCallbackStub() {
        super("com.google.android.gms.maps.internal.ISnapshotReadyCallback");
    }

    @Override
    protected final boolean dispatchTransaction(
    int code,
    Parcel data,
    Parcel reply,
    int flags) throws RemoteException {
        switch (code) {
            case 1: {
                // Decoded with Bitmap.CREATOR through ParcelCodec, and the parcel is checked with
                // enforceNoDataAvail before the callback runs.
                Bitmap snapshot = (Bitmap) ParcelCodec.createParcelable(data, Bitmap.CREATOR);
                ParcelCodec.enforceNoDataAvail(data);
                onSnapshotReady(snapshot);
                break;
            }
            case 2: {
                IObjectWrapper objectWrapper = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
                ParcelCodec.enforceNoDataAvail(data);
                onError(objectWrapper);
                break;
            }
            // Unknown codes return false before anything is written to the reply.
            default:
                return false;
        }
        // Shared by both handled cases through break, and reached only after the callback returns.
        reply.writeNoException();
        return true;
    }
}
