/*
 * Rebuilds an IntValue, not an IntCarrier, from a Parcel by keeping only the value read in case 2.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class IntCarrierCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        final int end = SafeParcelReader.A(parcel);
        int value = 0;
        while (parcel.dataPosition() < end) {
            final int header = SafeParcelReader.s(parcel);
            // Every other value goes to the branch that stores nothing. If 2 never appears the
            // result holds 0, and if it appears twice the last value wins.
            if (SafeParcelReader.k(header) != 2) {
                SafeParcelReader.z(parcel, header);
            }
            else {
                value = SafeParcelReader.u(parcel, header);
            }
        }
        SafeParcelReader.j(parcel, end);
        return new IntValue(value);
    }
    
    @Override
    public final Object[] newArray(final int n) {
        return new IntValue[n];
    }
}
