package app.mapdelegate;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import wrapper.ObjectWrapper;

/**
 * Every method returns an ObjectWrapper, the type that GoogleMapDelegate.animateCamera and
 * moveCamera take. Each call can fail with RemoteException.
 */
public interface CameraUpdateFactoryDelegate extends IInterface {

    /**
     * @param latLng a location on the earth.
     */
    ObjectWrapper newLatLng(LatLng latLng) throws RemoteException;

    ObjectWrapper newLatLngZoom(LatLng latLng, float zoom) throws RemoteException;

    ObjectWrapper newLatLngBounds(LatLngBounds bounds, int padding) throws RemoteException;

    ObjectWrapper zoomIn() throws RemoteException;

    ObjectWrapper zoomOut() throws RemoteException;

    ObjectWrapper zoomTo(float zoom) throws RemoteException;

    ObjectWrapper zoomBy(float amount) throws RemoteException;

    ObjectWrapper scrollBy(float xPixel, float yPixel) throws RemoteException;

    ObjectWrapper zoomByWithFocus(float amount, int focusX, int focusY) throws RemoteException;

    ObjectWrapper newCameraPosition(CameraPosition position) throws RemoteException;
}
