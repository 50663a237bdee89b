/*
 * Rebuilds a ByteChunk from a Parcel written by ByteChunk.writeToParcel. It reads fields by id
 * rather than by position, so the order of fields in the parcel does not matter.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ByteChunkCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        final int end = SafeParcelReader.validateObjectHeader(parcel);
        int type = 0;
        int priority = 0;
        byte[] payload = null;
        // Any id that was not written keeps its default, so a missing field yields type 0,
        // priority 0 or a null payload.
        while (parcel.dataPosition() < end) {
            final int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 3: {
                    payload = SafeParcelReader.createByteArray(parcel, header);
                    continue;
                }
                case 2: {
                    priority = SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                case 1: {
                    type = SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                default: {
                    // Unknown ids are stepped over, so a parcel carrying extra fields can still be
                    // read.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    continue;
                }
            }
        }
        // Throws if reading did not stop exactly at the object's end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ByteChunk(type, priority, payload);
    }
    
    @Override
    public final Object[] newArray(final int n) {
        return new ByteChunk[n];
    }
}
