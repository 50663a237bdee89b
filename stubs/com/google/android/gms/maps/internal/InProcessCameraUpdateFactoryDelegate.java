// Stand-in for the camera update factory delegate that Google Play services' maps renderer gives the Maps
// SDK (neither is served). Each update is a function from one camera position to the next, wrapped as the
// map delegate takes it (InProcessGoogleMapDelegate applies it). Moves given in screen pixels need a
// drawn map, which the stand-in has not.
package com.google.android.gms.maps.internal;

import android.os.IBinder;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.function.UnaryOperator;

import app.mapdelegate.CameraUpdateFactoryDelegate;

public final class InProcessCameraUpdateFactoryDelegate implements CameraUpdateFactoryDelegate {
    private static IObjectWrapper update(UnaryOperator<CameraPosition> move) {
        return ObjectWrapper.wrap(move);
    }

    @Override
    public IObjectWrapper newLatLng(LatLng latLng) {
        return update(c -> new CameraPosition(latLng, c.zoom, c.tilt, c.bearing));
    }

    @Override
    public IObjectWrapper newLatLngZoom(LatLng latLng, float zoom) {
        return update(c -> new CameraPosition(latLng, zoom, c.tilt, c.bearing));
    }

    @Override
    public IObjectWrapper newLatLngBounds(LatLngBounds bounds, int padding) {
        throw new UnsupportedOperationException("the maps stand-in has no drawn map to fit bounds in");
    }

    @Override
    public IObjectWrapper zoomIn() {
        return zoomBy(1f);
    }

    @Override
    public IObjectWrapper zoomOut() {
        return zoomBy(-1f);
    }

    @Override
    public IObjectWrapper zoomTo(float zoom) {
        return update(c -> new CameraPosition(c.target, zoom, c.tilt, c.bearing));
    }

    @Override
    public IObjectWrapper zoomBy(float amount) {
        return update(c -> new CameraPosition(c.target, c.zoom + amount, c.tilt, c.bearing));
    }

    @Override
    public IObjectWrapper scrollBy(float xPixel, float yPixel) {
        throw new UnsupportedOperationException("the maps stand-in has no drawn map to scroll");
    }

    @Override
    public IObjectWrapper zoomByWithFocus(float amount, int focusX, int focusY) {
        throw new UnsupportedOperationException("the maps stand-in has no drawn map to focus on");
    }

    @Override
    public IObjectWrapper newCameraPosition(CameraPosition position) {
        return update(c -> position);
    }

    @Override
    public IBinder asBinder() {
        return null;
    }
}
