// Stand-in for the Google Maps SDK's internal IOnInfoWindowClickListener (play-services-maps is not served).
package app.mapdelegate;

import android.os.IInterface;
import android.os.RemoteException;

import mapsinternal.MarkerDelegate;

public interface OnInfoWindowClickListener extends IInterface {
    void onInfoWindowClick(MarkerDelegate marker) throws RemoteException;
}
