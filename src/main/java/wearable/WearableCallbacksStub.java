/*
 * Turns incoming Binder transactions into WearableCallbacks calls. dispatchTransaction picks the
 * callback by transaction code and rebuilds its single argument from the data parcel, using that
 * type's CREATOR through ParcelUtil.readParcelable. It then invokes the abstract callback a
 * subclass implements and marks the reply parcel as carrying no exception. For codes it does not
 * know, it returns false and leaves the reply untouched.
 */
package wearable;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

import ipc.BaseStub;
import ipc.ParcelUtil;

public abstract class WearableCallbacksStub extends BaseStub implements WearableCallbacks
{
    public WearableCallbacksStub() {
        // The descriptor string given to BaseStub names the Binder interface and has to match what
        // the sending side uses.
        super("com.google.android.gms.wearable.internal.IWearableCallbacks");
    }
    
    @Override
    protected final boolean dispatchTransaction(final int n, final Parcel parcel, final Parcel parcel2, final int n2) throws RemoteException {
        // The codes are not contiguous: 21, 24, 25 and 31 to 33 have no case, so they reach
        // default and return false like any other unknown code.
        switch (n) {
            default: {
                // Returning false reports the code as unhandled and writes nothing to the reply.
                return false;
            }
            case 2: {
                // Each case reads exactly one parcelable, so the sender must write one object of
                // the matching type for that code.
                this.onAckReceived(ParcelUtil.readParcelable(parcel, Ack.CREATOR));
                break;
            }
            case 3: {
                this.onPeerConnected(ParcelUtil.readParcelable(parcel, PeerConnection.CREATOR));
                break;
            }
            case 4: {
                this.onGroupChanged(ParcelUtil.readParcelable(parcel, GroupInfo.CREATOR));
                break;
            }
            case 5: {
                this.onDataHolder(ParcelUtil.readParcelable(parcel, DataHolder.CREATOR));
                break;
            }
            case 6: {
                this.onNodeChanged(ParcelUtil.readParcelable(parcel, NodeInfo.CREATOR));
                break;
            }
            case 7: {
                this.onRangeChanged(ParcelUtil.readParcelable(parcel, RangeValue.CREATOR));
                break;
            }
            case 8: {
                this.onLocalChanged(ParcelUtil.readParcelable(parcel, LocalInfo.CREATOR));
                break;
            }
            case 9: {
                this.onNodeRemoved(ParcelUtil.readParcelable(parcel, NodeRef.CREATOR));
                break;
            }
            case 10: {
                this.onChannelOpened(ParcelUtil.readParcelable(parcel, ChannelInfo.CREATOR));
                break;
            }
            case 11: {
                this.onStatus(ParcelUtil.readParcelable(parcel, Status.CREATOR));
                break;
            }
            case 12: {
                this.onSessionChanged(ParcelUtil.readParcelable(parcel, SessionInfo.CREATOR));
                break;
            }
            case 13: {
                this.onMessage(ParcelUtil.readParcelable(parcel, Message2.CREATOR));
                break;
            }
            case 14: {
                this.onRequest(ParcelUtil.readParcelable(parcel, Request.CREATOR));
                break;
            }
            case 15: {
                this.onDataItemChanged(ParcelUtil.readParcelable(parcel, DataItem.CREATOR));
                break;
            }
            case 16: {
                // This uses the same creator as code 15, so the code alone separates a deletion
                // from a change.
                this.onDataItemDeleted(ParcelUtil.readParcelable(parcel, DataItem.CREATOR));
                break;
            }
            case 17: {
                this.onSetup(ParcelUtil.readParcelable(parcel, SetupInfo.CREATOR));
                break;
            }
            case 18: {
                this.onFdReceived(ParcelUtil.readParcelable(parcel, FdHolder.CREATOR));
                break;
            }
            case 19: {
                this.onSequence(ParcelUtil.readParcelable(parcel, IntValue2.CREATOR));
                break;
            }
            case 20: {
                this.onIdentity(ParcelUtil.readParcelable(parcel, Identity.CREATOR));
                break;
            }
            case 22: {
                this.onCapabilityChanged(ParcelUtil.readParcelable(parcel, CapabilityInfo.CREATOR));
                break;
            }
            case 23: {
                this.onPayload(ParcelUtil.readParcelable(parcel, Payload.CREATOR));
                break;
            }
            case 26: {
                this.onCallback(ParcelUtil.readParcelable(parcel, Callback.CREATOR));
                break;
            }
            case 27: {
                this.onIntValue(ParcelUtil.readParcelable(parcel, IntValue.CREATOR));
                break;
            }
            case 28: {
                this.onStatusUpdated(ParcelUtil.readParcelable(parcel, StatusFlag.CREATOR));
                break;
            }
            case 29: {
                this.onBlob(ParcelUtil.readParcelable(parcel, FileBlob.CREATOR));
                break;
            }
            case 30: {
                this.onCredentialsChanged(ParcelUtil.readParcelable(parcel, Credentials.CREATOR));
                break;
            }
            case 34: {
                this.onChunk(ParcelUtil.readParcelable(parcel, ByteChunk.CREATOR));
                break;
            }
            case 35: {
                this.onEvent(ParcelUtil.readParcelable(parcel, EventData.CREATOR));
                break;
            }
            case 36: {
                this.onResponse(ParcelUtil.readParcelable(parcel, Response.CREATOR));
                break;
            }
            case 37: {
                this.onPeerDisconnected(ParcelUtil.readParcelable(parcel, PeerRemoval.CREATOR));
                break;
            }
        }
        // Reached only after a handled case returns normally. If a callback throws, this write is
        // skipped and the exception leaves dispatchTransaction.
        parcel2.writeNoException();
        return true;
    }
}
