// Stand-in for the map delegate that Google Play services' maps renderer gives the Maps SDK (neither is
// served). It draws nothing and raises no map events (the listeners are not kept); it keeps the map's
// state: camera, markers, map type and layers, zoom limits and UI settings. Shapes other than markers,
// the projection and snapshots need a drawn map, which the stand-in has not.
package com.google.android.gms.maps.internal;

import android.os.IBinder;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import app.mapdelegate.GoogleMapDelegate;
import app.mapdelegate.OnCameraChangeListener;
import app.mapdelegate.OnCameraIdleListener;
import app.mapdelegate.OnCameraMoveListener;
import app.mapdelegate.OnCameraMoveStartedListener;
import app.mapdelegate.OnInfoWindowClickListener;
import app.mapdelegate.OnMapClickListener;
import app.mapdelegate.OnMapLoadedCallback;
import app.mapdelegate.OnMapLongClickListener;
import app.mapdelegate.OnMarkerClickListener;
import app.mapdelegate.OnMarkerDragListener;
import app.mapdelegate.OnMyLocationButtonClickListener;
import app.mapdelegate.OnMyLocationClickListener;
import app.mapdelegate.OnPolylineClickListener;
import app.mapdelegate.ProjectionDelegate;
import app.mapdelegate.SnapshotReadyCallback;
import app.mapdelegate.UiSettingsDelegate;
import mapsinternal.CircleDelegate;
import mapsinternal.MarkerDelegate;
import mapsinternal.PolygonDelegate;
import mapsinternal.PolylineDelegate;
import mapsinternal.TileOverlayDelegate;

public final class InProcessGoogleMapDelegate implements GoogleMapDelegate {
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final UiSettingsDelegate uiSettings = new InProcessUiSettingsDelegate();
    private final List<MarkerDelegate> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private int mapType = 1;
    private float minZoomPreference = MIN_ZOOM;
    private float maxZoomPreference = MAX_ZOOM;
    private boolean myLocationEnabled;
    private boolean trafficEnabled;

    /** Applies a move made by InProcessCameraUpdateFactoryDelegate, within the zoom limits. */
    @SuppressWarnings("unchecked")
    private void move(IObjectWrapper update) {
        CameraPosition next = ((UnaryOperator<CameraPosition>) ObjectWrapper.unwrap(update)).apply(camera);
        float zoom = Math.max(minZoomPreference, Math.min(maxZoomPreference, next.zoom));
        camera = new CameraPosition(next.target, zoom, next.tilt, next.bearing);
    }

    @Override
    public void animateCamera(IObjectWrapper cameraUpdate) {
        move(cameraUpdate);
    }

    @Override
    public void moveCamera(IObjectWrapper update) {
        move(update);
    }

    @Override
    public CameraPosition getCameraPosition() {
        return camera;
    }

    @Override
    public MarkerDelegate addMarker(MarkerOptions options) {
        MarkerDelegate marker = new InProcessMarker(options);
        markers.add(marker);
        return marker;
    }

    @Override
    public void clear() {
        markers.clear();
    }

    @Override
    public void setMapType(int type) {
        mapType = type;
    }

    @Override
    public UiSettingsDelegate getUiSettings() {
        return uiSettings;
    }

    @Override
    public void setMyLocationEnabled(boolean enableLocation) {
        myLocationEnabled = enableLocation;
    }

    @Override
    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    @Override
    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    @Override
    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    @Override
    public void setMinZoomPreference(float minZoomPreference) {
        this.minZoomPreference = minZoomPreference;
    }

    @Override
    public void setMaxZoomPreference(float maxZoomPreference) {
        this.maxZoomPreference = maxZoomPreference;
    }

    @Override
    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    @Override
    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    @Override
    public boolean setIndoorEnabled(boolean enableIndoor) {
        return true;
    }

    @Override
    public void setBuildingsEnabled(boolean enableBuildings) {
    }

    @Override
    public boolean setMapStyle(MapStyleOptions mapStyleOptions) {
        return true;
    }

    @Override
    public void setPadding(int gravity, int left, int top, int right) {
    }

    @Override
    public void setLatLngBoundsForCameraTarget(LatLngBounds latLngBounds) {
    }

    @Override
    public ProjectionDelegate getProjection() {
        throw new UnsupportedOperationException("the maps stand-in has no drawn map to project on");
    }

    @Override
    public CircleDelegate addCircle(CircleOptions options) {
        throw new UnsupportedOperationException("the maps stand-in draws markers only");
    }

    @Override
    public PolygonDelegate addPolygon(PolygonOptions options) {
        throw new UnsupportedOperationException("the maps stand-in draws markers only");
    }

    @Override
    public PolylineDelegate addPolyline(PolylineOptions options) {
        throw new UnsupportedOperationException("the maps stand-in draws markers only");
    }

    @Override
    public TileOverlayDelegate addTileOverlay(TileOverlayOptions options) {
        throw new UnsupportedOperationException("the maps stand-in draws markers only");
    }

    @Override
    public void snapshot(SnapshotReadyCallback callback, IObjectWrapper onBitmapReadyWrapper) {
        throw new UnsupportedOperationException("the maps stand-in has no drawn map to snapshot");
    }

    @Override
    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
    }

    @Override
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
    }

    @Override
    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
    }

    @Override
    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
    }

    @Override
    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
    }

    @Override
    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
    }

    @Override
    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
    }

    @Override
    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    @Override
    public void setOnMyLocationClickListener(OnMyLocationClickListener listener) {
    }

    @Override
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    }

    @Override
    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
    }

    @Override
    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
    }

    @Override
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    private static final class InProcessMarker implements MarkerDelegate {
        private final MarkerOptions options;

        InProcessMarker(MarkerOptions options) {
            this.options = options;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
