/*
 * Binder-facing contract for one map, covering camera moves, overlays, map options, listeners and
 * snapshots; each call is a remote call that can throw RemoteException. Camera updates arrive as
 * IObjectWrapper values, the type the CameraUpdateFactoryDelegate methods return. Several methods
 * hand back further delegates, such as ProjectionDelegate and UiSettingsDelegate, for follow-up
 * remote calls.
 */
package app.mapdelegate;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;

import javax.annotation.Nullable;

import mapsinternal.CircleDelegate;
import mapsinternal.MarkerDelegate;
import mapsinternal.PolygonDelegate;
import mapsinternal.PolylineDelegate;
import mapsinternal.TileOverlayDelegate;
import com.google.android.gms.dynamic.IObjectWrapper;

public interface GoogleMapDelegate extends IInterface {

    /**
     * Takes an IObjectWrapper camera update such as one made by CameraUpdateFactoryDelegate;
     * moveCamera takes the same type.
     */
    void animateCamera(IObjectWrapper cameraUpdate) throws RemoteException;

    void setOnMarkerDragListener(@Nullable OnMarkerDragListener onMarkerDragListener)
    throws RemoteException;

    void setOnMapLoadedCallback(@Nullable OnMapLoadedCallback onMapLoadedCallback)
    throws RemoteException;

    void setOnCameraIdleListener(@Nullable OnCameraIdleListener onCameraIdleListener)
    throws RemoteException;

    /**
     * Returns a CameraPosition value rather than a delegate, so no further remote calls hang off
     * the result.
     */
    CameraPosition getCameraPosition() throws RemoteException;

    /**
     * The returned ProjectionDelegate converts between LatLng and screen locations, each
     * conversion being its own remote call.
     */
    ProjectionDelegate getProjection() throws RemoteException;
    void setOnMapLongClickListener(@Nullable OnMapLongClickListener onMapLongClickListener)
    throws RemoteException;

    void setOnMyLocationButtonClickListener(
    @Nullable OnMyLocationButtonClickListener onMyLocationButtonClickListener)
    throws RemoteException;

    /**
     * Each add method pairs an options type with a delegate type: CircleOptions gives a
     * CircleDelegate, PolygonOptions a PolygonDelegate, and likewise for tile overlays, polylines
     * and markers.
     */
    CircleDelegate addCircle(CircleOptions options) throws RemoteException;

    PolygonDelegate addPolygon(PolygonOptions options) throws RemoteException;

    void clear() throws RemoteException;

    boolean setIndoorEnabled(boolean enableIndoor) throws RemoteException;

    void setMapType(int type) throws RemoteException;

    TileOverlayDelegate addTileOverlay(TileOverlayOptions options) throws RemoteException;

    /**
     * The min and max zoom preferences are set through these setters, while getMinZoomLevel and
     * getMaxZoomLevel are separate getters.
     */
    void setMinZoomPreference(float minZoomPreference) throws RemoteException;

    /**
     * The returned UiSettingsDelegate switches and reports gesture and control flags through
     * further remote calls.
     */
    UiSettingsDelegate getUiSettings() throws RemoteException;

    PolylineDelegate addPolyline(PolylineOptions options) throws RemoteException;

    float getMinZoomLevel() throws RemoteException;

    /**
     * Accepts null for the style and returns a boolean result.
     */
    boolean setMapStyle(@Nullable MapStyleOptions mapStyleOptions) throws RemoteException;

    void setOnCameraMoveStartedListener(
    @Nullable OnCameraMoveStartedListener onCameraMoveStartedListener)
    throws RemoteException;

    MarkerDelegate addMarker(MarkerOptions options) throws RemoteException;

    void setBuildingsEnabled(boolean enableBuildings) throws RemoteException;

    void setOnCameraChangeListener(@Nullable OnCameraChangeListener onCameraChangeListener)
    throws RemoteException;

    float getMaxZoomLevel() throws RemoteException;

    void setOnMapClickListener(@Nullable OnMapClickListener onMapClickListener)
    throws RemoteException;

    void setOnMyLocationClickListener(
    @Nullable OnMyLocationClickListener onMyLocationClickListener)
    throws RemoteException;

    void setOnInfoWindowClickListener(@Nullable OnInfoWindowClickListener onInfoWindowClickListener)
    throws RemoteException;

    /**
     * The callback hears back through onSnapshotReady with a Bitmap or onError with an
     * IObjectWrapper; the second argument may be null.
     */
    void snapshot(
    SnapshotReadyCallback callback, @Nullable IObjectWrapper onBitmapReadyWrapper)
    throws RemoteException;

    boolean isTrafficEnabled() throws RemoteException;

    boolean isMyLocationEnabled() throws RemoteException;

    void setOnPolylineClickListener(@Nullable OnPolylineClickListener onPolylineClickListener)
    throws RemoteException;

    /**
     * Takes four ints in the order gravity, left, top, right.
     */
    void setPadding(int gravity, int left, int top, int right) throws RemoteException;


    void setMyLocationEnabled(boolean enableLocation) throws RemoteException;

    void moveCamera(IObjectWrapper update) throws RemoteException;

    void setOnCameraMoveListener(@Nullable OnCameraMoveListener onCameraMoveListener)
    throws RemoteException;

    void setMaxZoomPreference(float maxZoomPreference) throws RemoteException;

    void setOnMarkerClickListener(@Nullable OnMarkerClickListener onMarkerClickListener)
    throws RemoteException;

    /**
     * Accepts null bounds.
     */
    void setLatLngBoundsForCameraTarget(@Nullable LatLngBounds latLngBounds)
    throws RemoteException;

    void setTrafficEnabled(boolean enabled) throws RemoteException;
}
