// Stand-in for the Google Maps SDK's internal PolylineDelegate (play-services-maps is not served): the map's handle on
// one shape it drew.
package mapsinternal;

import android.os.IInterface;

public interface PolylineDelegate extends IInterface {
}
