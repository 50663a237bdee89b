package app.mapdelegate;

import android.graphics.Bitmap;
import android.os.IInterface;
import android.os.RemoteException;

import wrapper.ObjectWrapper;

/**
 * Success arrives as onSnapshotReady, and failure arrives as onError with a wrapper.
 */
public interface SnapshotReadyCallback extends IInterface {

    void onSnapshotReady(Bitmap snapshot) throws RemoteException;

    void onError(ObjectWrapper objectWrapper) throws RemoteException;
}
