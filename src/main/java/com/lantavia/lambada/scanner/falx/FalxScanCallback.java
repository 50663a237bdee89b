/*
 * Binder interface through which the scan service reports back to the client: onError before it
 * terminates after an engine failure, and onServiceCrashed when it is being destroyed.
 * FalxScanCallbackStub is the receiving side; FalxServiceConnection extends it and turns incoming
 * transactions into these calls. Its inner proxy is what the service holds to send them, and
 * asInterface chooses between the two. Both ends must agree on the descriptor and on transaction
 * codes 1 and 2.
 */
package com.lantavia.lambada.scanner.falx;

import android.os.Binder;
import android.os.IInterface;
import android.os.RemoteException;

public interface FalxScanCallback extends IInterface {

    public static abstract class FalxScanCallbackStub extends Binder implements com.lantavia.lambada.scanner.falx.FalxScanCallback {
        /**
         * Interface token written first by the proxy and checked by the stub; a different string
         * on either side makes enforceInterface reject the call.
         */
        private static final java.lang.String DESCRIPTOR = "com.lantavia.lambada.scanner.falx.IAidlFalxScanCallback";

        private static class FalxScanCallbackProxy implements FalxScanCallback {
            private android.os.IBinder remote;

            FalxScanCallbackProxy(android.os.IBinder iBinder) {
                this.remote = iBinder;
            }

            public android.os.IBinder asBinder() {
                return this.remote;
            }

            /**
             * Transaction code 2 must match the stub's case 2. Flags 0 makes the call synchronous,
             * so the sender waits until the client has run onServiceCrashed, and readException
             * rethrows any exception the client wrote back.
             */
            public void onServiceCrashed() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(FalxScanCallbackStub.DESCRIPTOR);
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both parcels come from a shared pool and are returned in finally, even when
                    // transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onError(java.lang.String error) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(FalxScanCallbackStub.DESCRIPTOR);
                    // The message follows the token, and the stub reads it back with readString in
                    // the same position.
                    _data.writeString(error);
                    this.remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public FalxScanCallbackStub() {
            // Registers this object under the descriptor so that asInterface in the same process
            // returns it directly instead of wrapping it in a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static com.lantavia.lambada.scanner.falx.FalxScanCallback asInterface(android.os.IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            android.os.IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process has no local interface, so calls are marshalled
            // through a proxy. The instanceof check also covers a local object registered under
            // this descriptor with another type.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof com.lantavia.lambada.scanner.falx.FalxScanCallback)) {
                return new FalxScanCallbackProxy(iBinder);
            }
            return (com.lantavia.lambada.scanner.falx.FalxScanCallback) queryLocalInterface;
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Codes 1 and 2 lie in the user call range, so their token is verified before
            // dispatch. Framework codes such as INTERFACE_TRANSACTION skip the check.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case 1:
                    onError(data.readString());
                    reply.writeNoException();
                    return true;
                case 2:
                    onServiceCrashed();
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void onError(String str) throws RemoteException;

    void onServiceCrashed() throws RemoteException;
}
