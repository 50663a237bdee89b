// Stand-in for the Google Maps SDK's internal IOnCameraChangeListener (play-services-maps is not served). Only named in
// the map delegates' signatures: the maps stand-in raises no map events.
package app.mapdelegate;

import android.os.IInterface;

public interface OnCameraChangeListener extends IInterface {
}
