package app.mapdelegate;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

import wrapper.ObjectWrapper;

/**
 * Converts between LatLng and screen locations, which travel as ObjectWrapper. Each call is one
 * binder round trip.
 */
public interface ProjectionDelegate extends IInterface {

    LatLng fromScreenLocation(ObjectWrapper screenPosition) throws RemoteException;

    ObjectWrapper toScreenLocation(LatLng location) throws RemoteException;

    VisibleRegion getVisibleRegion() throws RemoteException;
}
