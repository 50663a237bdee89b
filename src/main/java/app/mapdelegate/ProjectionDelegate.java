package app.mapdelegate;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Converts between LatLng and screen locations, which travel as IObjectWrapper. Each call is one
 * binder round trip.
 */
public interface ProjectionDelegate extends IInterface {

    LatLng fromScreenLocation(IObjectWrapper screenPosition) throws RemoteException;

    IObjectWrapper toScreenLocation(LatLng location) throws RemoteException;

    VisibleRegion getVisibleRegion() throws RemoteException;
}
