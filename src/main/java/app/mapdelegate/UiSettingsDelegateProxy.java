/*
 * Caller-side proxy for UiSettingsDelegate, with two shapes of method. Setters write the flag as
 * int 1 or 0 and send it with transactVoid. Getters send an empty parcel with transactForResult,
 * read a boolean through ParcelCodec and recycle the reply before returning. Each method owns a
 * fixed transaction code that must match the remote service's numbering.
 */
package app.mapdelegate;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import mapsinternal.BaseProxy;
import mapsinternal.ParcelCodec;

public final class UiSettingsDelegateProxy extends BaseProxy implements UiSettingsDelegate {

    UiSettingsDelegateProxy(IBinder binder) {
        // Descriptor string identifying the remote settings interface behind this binder.
        super(binder, "com.google.android.gms.maps.internal.IUiSettingsDelegate");
    }

    @Override
    public final void setAllGesturesEnabled(boolean enabled) throws RemoteException {
        Parcel data = newParcel();
        // Writes true as 1 and false as 0, so setAllGesturesEnabled(false) sends a single int 0
        // under code 1.
        data.writeInt(enabled ? 1 : 0);
        transactVoid(1, data);
    }

    @Override
    public final void setCompassEnabled(boolean enabled) throws RemoteException {
        Parcel data = newParcel();
        data.writeInt(enabled ? 1 : 0);
        // The setter codes are 1 all gestures, 2 scroll, 3 zoom gestures, 4 my location button, 5
        // zoom controls, 6 indoor level picker, 7 compass and 18 map toolbar.
        transactVoid(7, data);
    }

    @Override
    public final boolean isMyLocationButtonEnabled() throws RemoteException {
        // The getter codes are 9 indoor level picker, 10 zoom gestures, 11 scroll, 12 rotate, 13
        // zoom controls, 14 tilt, 15 compass and 19 my location button.
        Parcel reply = transactForResult(19, newParcel());
        // Read before recycle, since a recycled reply cannot be read.
        boolean result = ParcelCodec.readBoolean(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final boolean isIndoorLevelPickerEnabled() throws RemoteException {
        Parcel reply = transactForResult(9, newParcel());
        boolean result = ParcelCodec.readBoolean(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final void setMapToolbarEnabled(boolean enabled) throws RemoteException {
        Parcel data = newParcel();
        data.writeInt(enabled ? 1 : 0);
        transactVoid(18, data);
    }

    @Override
    public final boolean isCompassEnabled() throws RemoteException {
        // Returns whatever ParcelCodec.readBoolean decodes from the reply; nothing is cached
        // locally, so each call is a fresh round trip.
        Parcel reply = transactForResult(15, newParcel());
        boolean result = ParcelCodec.readBoolean(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final void setMyLocationButtonEnabled(boolean enabled) throws RemoteException {
        Parcel data = newParcel();
        data.writeInt(enabled ? 1 : 0);
        transactVoid(4, data);
    }

    @Override
    public final boolean isRotateGesturesEnabled() throws RemoteException {
        Parcel reply = transactForResult(12, newParcel());
        boolean result = ParcelCodec.readBoolean(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final boolean isTiltGesturesEnabled() throws RemoteException {
        Parcel reply = transactForResult(14, newParcel());
        boolean result = ParcelCodec.readBoolean(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final boolean isZoomControlsEnabled() throws RemoteException {
        Parcel reply = transactForResult(13, newParcel());
        boolean result = ParcelCodec.readBoolean(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final void setZoomGesturesEnabled(boolean enabled) throws RemoteException {
        Parcel data = newParcel();
        data.writeInt(enabled ? 1 : 0);
        // Code 3 serves zoom gestures and code 5 serves zoom controls; swapping the two would flip
        // the other flag on the remote side.
        transactVoid(3, data);
    }

    @Override
    public final void setScrollGesturesEnabled(boolean enabled) throws RemoteException {
        Parcel data = newParcel();
        data.writeInt(enabled ? 1 : 0);
        transactVoid(2, data);
    }

    @Override
    public final boolean isZoomGesturesEnabled() throws RemoteException {
        Parcel reply = transactForResult(10, newParcel());
        boolean result = ParcelCodec.readBoolean(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final boolean isScrollGesturesEnabled() throws RemoteException {
        Parcel reply = transactForResult(11, newParcel());
        boolean result = ParcelCodec.readBoolean(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final void setIndoorLevelPickerEnabled(boolean enabled) throws RemoteException {
        Parcel data = newParcel();
        data.writeInt(enabled ? 1 : 0);
        transactVoid(6, data);
    }

    @Override
    public final void setZoomControlsEnabled(boolean enabled) throws RemoteException {
        Parcel data = newParcel();
        data.writeInt(enabled ? 1 : 0);
        transactVoid(5, data);
    }

}
