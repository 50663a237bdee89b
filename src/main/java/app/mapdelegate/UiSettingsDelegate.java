/*
 * Contract for the map's UI flags: setters switch controls and gestures on or off and getters
 * report them, each as one remote call. GoogleMapDelegate.getUiSettings returns an instance.
 */
package app.mapdelegate;

import android.os.IInterface;
import android.os.RemoteException;

public interface UiSettingsDelegate extends IInterface {

    /**
     * UiSettingsDelegateProxy sends each of these booleans as an int, 1 for true and 0 for false.
     */
    void setZoomControlsEnabled(boolean enabled) throws RemoteException;

    void setCompassEnabled(boolean enabled) throws RemoteException;

    void setMyLocationButtonEnabled(boolean enabled) throws RemoteException;

    void setScrollGesturesEnabled(boolean enabled) throws RemoteException;

    void setZoomGesturesEnabled(boolean enabled) throws RemoteException;

    boolean isZoomControlsEnabled() throws RemoteException;

    boolean isCompassEnabled() throws RemoteException;

    void setMapToolbarEnabled(boolean enabled) throws RemoteException;

    boolean isMyLocationButtonEnabled() throws RemoteException;

    void setIndoorLevelPickerEnabled(boolean enabled) throws RemoteException;

    /** Enables or disables all gestures */
    void setAllGesturesEnabled(boolean enabled) throws RemoteException;

    /** Returns whether scroll gestures are enabled or disabled. */
    boolean isScrollGesturesEnabled() throws RemoteException;

    /** Returns whether the indoor level picker is enabled or not. */
    boolean isIndoorLevelPickerEnabled() throws RemoteException;

    /**
     * Rotate and tilt gestures can be read here, but this interface has no setter of its own for
     * either.
     */
    boolean isRotateGesturesEnabled() throws RemoteException;

    boolean isTiltGesturesEnabled() throws RemoteException;

    boolean isZoomGesturesEnabled() throws RemoteException;
}
