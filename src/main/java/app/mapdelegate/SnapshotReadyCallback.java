/*
 * Callback contract for a map snapshot: onSnapshotReady delivers the Bitmap, and onError delivers
 * an IObjectWrapper instead.
 */
package app.mapdelegate;

import android.graphics.Bitmap;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface SnapshotReadyCallback extends IInterface {

    void onSnapshotReady(Bitmap snapshot) throws RemoteException;

    void onError(IObjectWrapper objectWrapper) throws RemoteException;
}
