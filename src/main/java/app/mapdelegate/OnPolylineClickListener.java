/*
 * Callback contract invoked over binder with the PolylineDelegate of a clicked polyline.
 */
package app.mapdelegate;

import android.os.IInterface;
import android.os.RemoteException;

import mapsinternal.PolylineDelegate;

public interface OnPolylineClickListener extends IInterface {

    void onPolylineClick(PolylineDelegate polyline) throws RemoteException;
}
