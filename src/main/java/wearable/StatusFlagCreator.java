package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads statusCode at id 2 and enabled at id 3, the ids StatusFlag writes.
 */
public final class StatusFlagCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        final int end = SafeParcelReader.A(parcel);
        // Absent fields default to false and 0.
        boolean enabled = false;
        int statusCode = 0;
        while (parcel.dataPosition() < end) {
            final int header = SafeParcelReader.s(parcel);
            switch (SafeParcelReader.k(header)) {
                case 3: {
                    enabled = SafeParcelReader.l(parcel, header);
                    continue;
                }
                case 2: {
                    statusCode = SafeParcelReader.u(parcel, header);
                    continue;
                }
                default: {
                    SafeParcelReader.z(parcel, header);
                    continue;
                }
            }
        }
        SafeParcelReader.j(parcel, end);
        // The constructor takes the code first, whatever the order of the cases above.
        return new StatusFlag(statusCode, enabled);
    }
    
    @Override
    public final Object[] newArray(final int n) {
        return new StatusFlag[n];
    }
}
