package wearable;

import android.os.IBinder;

import ipc.BaseProxy;

public final class WearableListenerProxy extends BaseProxy implements WearableListener
{
    /**
     * Wraps a remote IBinder for IWearableListener by passing the binder and that descriptor to
     * BaseProxy.
     */
    WearableListenerProxy(final IBinder binder) {
        super(binder, "com.google.android.gms.wearable.internal.IWearableListener");
    }
}
