// Stand-in for the Google Maps SDK's com.google.android.gms.maps.model.RuntimeRemoteException (play-services-maps is not served).
package com.google.android.gms.maps.model;

import android.os.RemoteException;

/** A delegate call that failed, rethrown unchecked as the public map classes do. */
public final class RuntimeRemoteException extends RuntimeException {
    public RuntimeRemoteException(RemoteException cause) {
        super(cause);
    }
}
