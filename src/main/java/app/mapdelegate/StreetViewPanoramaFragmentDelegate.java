/*
 * Contract for a remote street view panorama fragment: lifecycle calls are forwarded one by one,
 * the view is fetched as an IObjectWrapper, and the panorama is requested asynchronously.
 */
package app.mapdelegate;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface StreetViewPanoramaFragmentDelegate extends IInterface {

    void onInflate(Bundle args) throws RemoteException;

    IObjectWrapper getView() throws RemoteException;

    void onCreate(Bundle savedInstanceState) throws RemoteException;

    void onDestroy() throws RemoteException;

    void onResume() throws RemoteException;

    void onStart() throws RemoteException;

    void onStop() throws RemoteException;

    /**
     * Takes a StreetViewPanoramaFragmentReadyCallback, not the StreetViewPanoramaReadyCallback
     * that the view delegate uses.
     */
    void getStreetViewPanoramaAsync(StreetViewPanoramaFragmentReadyCallback callback)
    throws RemoteException;
}
