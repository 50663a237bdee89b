// Stand-in for the UI settings delegate that Google Play services' maps renderer gives the Maps SDK (neither
// is served): it keeps each setting; nothing is drawn.
package com.google.android.gms.maps.internal;

import android.os.IBinder;

import app.mapdelegate.UiSettingsDelegate;

public final class InProcessUiSettingsDelegate implements UiSettingsDelegate {
    private boolean zoomControls;
    private boolean compass = true;
    private boolean myLocationButton = true;
    private boolean scrollGestures = true;
    private boolean zoomGestures = true;
    private boolean rotateGestures = true;
    private boolean tiltGestures = true;
    private boolean mapToolbar = true;
    private boolean indoorLevelPicker = true;

    @Override
    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    @Override
    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    @Override
    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    @Override
    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    @Override
    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    @Override
    public boolean isZoomControlsEnabled() {
        return zoomControls;
    }

    @Override
    public boolean isCompassEnabled() {
        return compass;
    }

    @Override
    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }

    @Override
    public boolean isMyLocationButtonEnabled() {
        return myLocationButton;
    }

    @Override
    public void setIndoorLevelPickerEnabled(boolean enabled) {
        indoorLevelPicker = enabled;
    }

    @Override
    public void setAllGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
        zoomGestures = enabled;
        rotateGestures = enabled;
        tiltGestures = enabled;
    }

    @Override
    public boolean isScrollGesturesEnabled() {
        return scrollGestures;
    }

    @Override
    public boolean isIndoorLevelPickerEnabled() {
        return indoorLevelPicker;
    }

    @Override
    public boolean isRotateGesturesEnabled() {
        return rotateGestures;
    }

    @Override
    public boolean isTiltGesturesEnabled() {
        return tiltGestures;
    }

    @Override
    public boolean isZoomGesturesEnabled() {
        return zoomGestures;
    }

    @Override
    public IBinder asBinder() {
        return null;
    }
}
