package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelWriter;
import parcel.ParcelableBase;

/**
 * On the wire, type is field 1, priority is 2 and payload is 3, matching ByteChunkCreator.
 */
public final class ByteChunk extends ParcelableBase
{
    public static final Parcelable.Creator<ByteChunk> CREATOR;
    public final byte[] payload;
    public final int priority;
    public final int type;
    
    static {
        CREATOR = new ByteChunkCreator();
    }
    
    public ByteChunk(final int type, final int priority, final byte[] payload) {
        this.type = type;
        this.priority = priority;
        // The array is stored without copying, so later changes by the caller show through.
        this.payload = payload;
    }
    
    @Override
    public final void writeToParcel(final Parcel parcel, final int n) {
        final int start = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeInt(parcel, 1, this.type);
        ParcelWriter.writeInt(parcel, 2, this.priority);
        ParcelWriter.writeByteArray(parcel, 3, this.payload, false);
        ParcelWriter.finishObjectHeader(parcel, start);
    }
}
