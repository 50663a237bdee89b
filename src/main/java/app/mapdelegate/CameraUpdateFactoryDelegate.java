package app.mapdelegate;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Every method returns an IObjectWrapper, the type that GoogleMapDelegate.animateCamera and
 * moveCamera take. Each call can fail with RemoteException.
 */
public interface CameraUpdateFactoryDelegate extends IInterface {

    /**
     * @param latLng a location on the earth.
     */
    IObjectWrapper newLatLng(LatLng latLng) throws RemoteException;

    IObjectWrapper newLatLngZoom(LatLng latLng, float zoom) throws RemoteException;

    IObjectWrapper newLatLngBounds(LatLngBounds bounds, int padding) throws RemoteException;

    IObjectWrapper zoomIn() throws RemoteException;

    IObjectWrapper zoomOut() throws RemoteException;

    IObjectWrapper zoomTo(float zoom) throws RemoteException;

    IObjectWrapper zoomBy(float amount) throws RemoteException;

    IObjectWrapper scrollBy(float xPixel, float yPixel) throws RemoteException;

    IObjectWrapper zoomByWithFocus(float amount, int focusX, int focusY) throws RemoteException;

    IObjectWrapper newCameraPosition(CameraPosition position) throws RemoteException;
}
