/*
 * Declares the callbacks a Binder peer can deliver, each taking one parcelable result object.
 * WearableCallbacksStub unpacks incoming transactions and calls these methods by transaction code,
 * so each method needs a matching case there, and the CREATOR of its argument type is what
 * rebuilds the value. Every method may throw RemoteException, as is usual for Binder interfaces.
 */
package wearable;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

public interface WearableCallbacks extends IInterface
{
    void onAckReceived(final Ack ack) throws RemoteException;
    
    void onBlob(final FileBlob blob) throws RemoteException;
    
    void onCallback(final Callback callback) throws RemoteException;
    
    void onCapabilityChanged(final CapabilityInfo capabilityInfo) throws RemoteException;
    
    void onChannelOpened(final ChannelInfo channelInfo) throws RemoteException;
    
    void onChunk(final ByteChunk chunk) throws RemoteException;
    
    void onCredentialsChanged(final Credentials credentials) throws RemoteException;
    
    /**
     * Takes the library's DataHolder and is dispatched for code 5.
     */
    void onDataHolder(final DataHolder dataHolder) throws RemoteException;
    
    /**
     * Code 15 and code 16 (onDataItemDeleted) both carry a DataItem, so only the code tells a
     * change from a deletion.
     */
    void onDataItemChanged(final DataItem dataItem) throws RemoteException;
    
    void onDataItemDeleted(final DataItem dataItem) throws RemoteException;
    
    void onEvent(final EventData event) throws RemoteException;
    
    /**
     * Code 18 delivers an FdHolder, whose creator reads a ParcelFileDescriptor.
     */
    void onFdReceived(final FdHolder fdHolder) throws RemoteException;
    
    void onGroupChanged(final GroupInfo groupInfo) throws RemoteException;
    
    void onIdentity(final Identity identity) throws RemoteException;
    
    void onIntValue(final IntValue intValue) throws RemoteException;
    
    void onLocalChanged(final LocalInfo localInfo) throws RemoteException;
    
    void onMessage(final Message2 message) throws RemoteException;
    
    void onNodeChanged(final NodeInfo nodeInfo) throws RemoteException;
    
    void onNodeRemoved(final NodeRef nodeRef) throws RemoteException;
    
    void onPayload(final Payload payload) throws RemoteException;
    
    void onPeerConnected(final PeerConnection connection) throws RemoteException;
    
    void onPeerDisconnected(final PeerRemoval removal) throws RemoteException;
    
    void onRangeChanged(final RangeValue range) throws RemoteException;
    
    void onRequest(final Request request) throws RemoteException;
    
    void onResponse(final Response response) throws RemoteException;
    
    void onSequence(final IntValue2 sequence) throws RemoteException;
    
    void onSessionChanged(final SessionInfo sessionInfo) throws RemoteException;
    
    void onSetup(final SetupInfo setupInfo) throws RemoteException;
    
    /**
     * Takes the library's Status and is dispatched for code 11.
     */
    void onStatus(final Status status) throws RemoteException;
    
    /**
     * Dispatched for code 28; the argument carries a status code and an enabled flag.
     */
    void onStatusUpdated(final StatusFlag statusFlag) throws RemoteException;
}
