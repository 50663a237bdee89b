/*
 * Turns incoming IWearableListener transactions into calls on the WearableListener methods a
 * subclass implements. Each handled code reads its arguments from the data parcel and calls one
 * method. Codes 1 to 9 take a single parcelable, or a typed list for code 5, and code 13 also
 * takes a response callback binder. Unlike WearableCallbacksStub, nothing is written to the reply
 * parcel.
 */
package wearable;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.data.DataHolder;

import ipc.BaseStub;
import ipc.ParcelUtil;

public abstract class WearableListenerStub extends BaseStub implements WearableListener
{
    public WearableListenerStub() {
        super("com.google.android.gms.wearable.internal.IWearableListener");
    }
    
    @Override
    protected final boolean dispatchTransaction(final int n, final Parcel parcel, final Parcel parcel2, final int n2) throws RemoteException {
        // Codes 10 to 12, and any code above 13, fall to default and return false.
        switch (n) {
            default: {
                return false;
            }
            case 1: {
                this.onDataChanged(ParcelUtil.readParcelable(parcel, DataHolder.CREATOR));
                break;
            }
            case 2: {
                this.onRpc(ParcelUtil.readParcelable(parcel, RpcRequestBinding.CREATOR));
                break;
            }
            case 3: {
                // Codes 3 and 4 both carry a NodeBinding, so connection and disconnection differ
                // only by code.
                this.onNodeConnected(ParcelUtil.readParcelable(parcel, NodeBinding.CREATOR));
                break;
            }
            case 4: {
                this.onNodeDisconnected(ParcelUtil.readParcelable(parcel, NodeBinding.CREATOR));
                break;
            }
            case 5: {
                // Code 5 reads a whole list of NodeBinding objects rather than a single one.
                this.onNodesChanged(parcel.createTypedArrayList(NodeBinding.CREATOR));
                break;
            }
            case 6: {
                this.onConnectionInfo(ParcelUtil.readParcelable(parcel, ConnectionInfo.CREATOR));
                break;
            }
            case 7: {
                this.onConfigChanged(ParcelUtil.readParcelable(parcel, ConfigInfo.CREATOR));
                break;
            }
            case 8: {
                this.onNotice(ParcelUtil.readParcelable(parcel, Notice.CREATOR));
                break;
            }
            case 9: {
                this.onBaseCard(ParcelUtil.readParcelable(parcel, BaseCardBinding.CREATOR));
                break;
            }
            case 13: {
                // The request is followed by the binder of the response callback.
                final RpcRequestBinding request = ParcelUtil.readParcelable(parcel, RpcRequestBinding.CREATOR);
                final IBinder strongBinder = parcel.readStrongBinder();
                RpcResponseProxy rpcResponseProxy;
                // A null binder passes a null callback through to onRpcWithCallback, so
                // implementations must allow for it.
                if (strongBinder == null) {
                    rpcResponseProxy = null;
                }
                else {
                    final IInterface queryLocalInterface = strongBinder.queryLocalInterface("com.google.android.gms.wearable.internal.IRpcResponseCallback");
                    // When the binder lives in this process and its local interface is an
                    // RpcResponseProxy, that object is used directly; otherwise a new proxy wraps
                    // the binder.
                    if (queryLocalInterface instanceof RpcResponseProxy) {
                        rpcResponseProxy = (RpcResponseProxy)queryLocalInterface;
                    }
                    else {
                        rpcResponseProxy = new RpcResponseProxy(strongBinder);
                    }
                }
                this.onRpcWithCallback(request, rpcResponseProxy);
                break;
            }
        }
        return true;
    }
}
