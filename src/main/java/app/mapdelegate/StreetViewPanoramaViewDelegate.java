/*
 * Contract for a remote street view panorama view: lifecycle methods are forwarded one by one,
 * getView returns the view as an IObjectWrapper, and getStreetViewPanoramaAsync delivers the
 * panorama through a callback.
 */
package app.mapdelegate;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface StreetViewPanoramaViewDelegate extends IInterface {

    void getStreetViewPanoramaAsync(StreetViewPanoramaReadyCallback callback)
    throws RemoteException;

    void onInflate(Bundle args) throws RemoteException;

    IObjectWrapper getView() throws RemoteException;

    void onCreate(Bundle savedInstanceState) throws RemoteException;

    void onDestroy() throws RemoteException;

    void onResume() throws RemoteException;

    void onStart() throws RemoteException;

    void onStop() throws RemoteException;
}
