/*
 * Callback contract that receives a StreetViewPanoramaDelegate over binder;
 * StreetViewPanoramaReadyCallbackStub implements its receiving side.
 */
package app.mapdelegate;

import android.os.IInterface;
import android.os.RemoteException;

public interface StreetViewPanoramaReadyCallback extends IInterface {

    void onStreetViewPanoramaReady(StreetViewPanoramaDelegate streetViewPanoramaDelegate)
    throws RemoteException;
}
