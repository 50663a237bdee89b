/*
 * Binder contract between the app and the scan service: version lookup, APK parsing, image and
 * icon hashing, and registration of a FalxScanCallback. FalxScanService extends
 * FalxScanInterfaceStub, which dispatches incoming transaction codes to those methods. When the
 * binder is not local, asInterface hands FalxServiceConnection a proxy instead. Each proxy method
 * writes the token and arguments in a fixed order, transacts synchronously and reads the reply, so
 * codes and argument order must match the stub's switch exactly. ParcelHelper encodes the
 * FalxApkInfo result, which may be null.
 */
package com.lantavia.lambada.scanner.falx;

import android.os.IInterface;
import android.os.Parcelable;
import android.os.RemoteException;

import com.lantavia.antimalware.falx.FalxApkInfo;

public interface FalxScanInterface extends IInterface {

    /**
     * Encodes a nullable Parcelable as an int presence marker followed by the object, and decodes
     * the same layout.
     */
    public static class ParcelHelper {
        private static <T> T readNullable(
                android.os.Parcel parcel, Parcelable.Creator<T> creator)  {

            // A leading 0 means null and nothing else was written; any other value means the
            // object follows and the creator reads it. Example: writeNullable with null writes
            // only 0, so this returns null after consuming one int.
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }

        /**
         * Counterpart of readNullable: writes 1 and then the object's own fields, or 0 alone.
         */
        private static <T extends Parcelable> void writeNullable(
                android.os.Parcel parcel, T object, int flags) {

            if (object != null) {
                parcel.writeInt(1);
                object.writeToParcel(parcel, flags);
            } else {
                parcel.writeInt(0);
            }
        }
    }

    public static abstract class FalxScanInterfaceStub extends android.os.Binder implements com.lantavia.lambada.scanner.falx.FalxScanInterface {
        /**
         * Token that each proxy call writes first and the stub checks for user transaction codes;
         * it must be identical on both sides.
         */
        private static final java.lang.String DESCRIPTOR = "com.lantavia.lambada.scanner.falx.IAidlFalxScanInterface";

        private static class FalxScanInterfaceStubProxy implements FalxScanInterface {
            private android.os.IBinder remote;

            FalxScanInterfaceStubProxy(android.os.IBinder iBinder) {
                this.remote = iBinder;
            }

            public android.os.IBinder asBinder() {
                return this.remote;
            }


            /**
             * Code 6. writeStrongInterface writes the callback's binder, so the service receives a
             * live reference it can call back on. The stub side rebuilds it with
             * FalxScanCallbackStub.asInterface.
             */
            public void registerCallback(com.lantavia.lambada.scanner.falx.FalxScanCallback callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(FalxScanInterfaceStub.DESCRIPTOR);
                    _data.writeStrongInterface(callback);
                    this.remote.transact(6, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }



            /**
             * Code 1, carrying only the token. readException must run before readString so that a
             * remote exception is rethrown rather than read as the version.
             */
            public java.lang.String getVersion() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(FalxScanInterfaceStub.DESCRIPTOR);
                    this.remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    String _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 5: package, then activity class name, which the stub reads back in the same
             * order.
             */
            public java.lang.String getIconHash(java.lang.String packageName, java.lang.String activity) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(FalxScanInterfaceStub.DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(activity);
                    this.remote.transact(5, _data, _reply, 0);
                    _reply.readException();
                    String _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 2. The reply holds ParcelHelper's marker, so a null FalxApkInfo from the
             * service arrives here as null.
             */
            public FalxApkInfo parseApk(java.lang.String filename, String source) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(FalxScanInterfaceStub.DESCRIPTOR);
                    _data.writeString(filename);
                    _data.writeString(source);
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    FalxApkInfo _result = ParcelHelper.readNullable(_reply, FalxApkInfo.CREATOR);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 4 with the package name; the service returns null when the app or its icon
             * cannot be found.
             */
            public java.lang.String getAppHash(java.lang.String packageName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(FalxScanInterfaceStub.DESCRIPTOR);
                    _data.writeString(packageName);
                    this.remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                    String _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 3. writeByteArray writes the length before the bytes, and createByteArray on
             * the stub side uses it to rebuild the array.
             */
            public java.lang.String hashImage(byte[] image) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(FalxScanInterfaceStub.DESCRIPTOR);
                    _data.writeByteArray(image);
                    this.remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    String _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Registers this object under the descriptor so that same-process callers of asInterface
         * get it directly.
         */
        public FalxScanInterfaceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static com.lantavia.lambada.scanner.falx.FalxScanInterface asInterface(android.os.IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            android.os.IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process has no local interface, so it is wrapped in a proxy
            // that marshals each call.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof com.lantavia.lambada.scanner.falx.FalxScanInterface)) {
                return new FalxScanInterfaceStubProxy(iBinder);
            }
            return (com.lantavia.lambada.scanner.falx.FalxScanInterface) queryLocalInterface;
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Only codes in the user call range carry a token, and codes 1 to 6 all lie in it, so
            // each of them is checked before dispatch.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            // Holder reused for the String results of codes 1, 3, 4 and 5.
            String _result;
            switch (code) {
                case 1:
                    _result = getVersion();
                    // writeNoException must come before the result, because the proxy calls
                    // readException before reading the value.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                case 2:
                    // Java evaluates arguments left to right, so the first readString yields the
                    // filename and the second the source, matching the proxy's write order.
                    FalxApkInfo _result1 = parseApk(data.readString(), data.readString());
                    reply.writeNoException();
                    // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which marks the object
                    // as a return value.
                    ParcelHelper.writeNullable(reply, _result1, 1);
                    return true;
                case 3:
                    _result = hashImage(data.createByteArray());
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                case 4:
                    _result = getAppHash(data.readString());
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                case 5:
                    _result = getIconHash(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;

                case 6:
                    // The raw binder is wrapped by asInterface, which gives a proxy when the
                    // client lives in another process, before it reaches the implementation.
                    registerCallback(com.lantavia.lambada.scanner.falx.FalxScanCallback.FalxScanCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    String getVersion() throws RemoteException;

    String getIconHash(String packageName, String activity) throws RemoteException;

    FalxApkInfo parseApk(String filename, String source) throws RemoteException;

    String getAppHash(String packageName) throws RemoteException;

    String hashImage(byte[] image) throws RemoteException;

    void registerCallback(FalxScanCallback callback) throws RemoteException;


}
