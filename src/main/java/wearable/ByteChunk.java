/*
 * Holds a type, a priority and a byte payload and writes them into a Parcel as a SafeParcelable
 * object under field ids 1, 2 and 3, which ByteChunkCreator reads back by the same ids.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ByteChunk extends AbstractSafeParcelable
{
    /**
     * Android looks up this static CREATOR when it rebuilds a ByteChunk from a Parcel.
     */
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
        this.payload = payload;
    }
    
    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
        final int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.type);
        SafeParcelWriter.writeInt(parcel, 2, this.priority);
        // Passing false means a null payload is not written at all, and the creator then leaves
        // payload null.
        SafeParcelWriter.writeByteArray(parcel, 3, this.payload, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
