/*
 * Rebuilds a StatusFlag from a Parcel by walking its fields until the object's end, reading id 2
 * as the status code and id 3 as the flag.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class StatusFlagCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        final int end = SafeParcelReader.validateObjectHeader(parcel);
        boolean enabled = false;
        int statusCode = 0;
        // Absent fields keep their defaults, so a parcel with no id 3 yields enabled false and one
        // with no id 2 yields code 0.
        while (parcel.dataPosition() < end) {
            final int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 3: {
                    enabled = SafeParcelReader.readBoolean(parcel, header);
                    continue;
                }
                case 2: {
                    statusCode = SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                default: {
                    SafeParcelReader.skipUnknownField(parcel, header);
                    continue;
                }
            }
        }
        // Throws if the read position is not exactly at the object's end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new StatusFlag(statusCode, enabled);
    }
    
    @Override
    public final Object[] newArray(final int n) {
        return new StatusFlag[n];
    }
}
