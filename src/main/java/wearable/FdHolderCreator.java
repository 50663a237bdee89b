/*
 * Rebuilds an FdHolder from a Parcel, taking an int in case 2 and a ParcelFileDescriptor in case 3
 * and sending every other value to the default branch.
 */
package wearable;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class FdHolderCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        final int end = SafeParcelReader.A(parcel);
        ParcelFileDescriptor descriptor = null;
        int value = 0;
        while (parcel.dataPosition() < end) {
            final int header = SafeParcelReader.s(parcel);
            switch (SafeParcelReader.k(header)) {
                case 3: {
                    // Case 3 is the only field read with a creator, ParcelFileDescriptor.CREATOR,
                    // because the descriptor is itself a Parcelable.
                    descriptor = SafeParcelReader.d(parcel, header, ParcelFileDescriptor.CREATOR);
                    continue;
                }
                case 2: {
                    value = SafeParcelReader.u(parcel, header);
                    continue;
                }
                default: {
                    SafeParcelReader.z(parcel, header);
                    continue;
                }
            }
        }
        SafeParcelReader.j(parcel, end);
        // The constructor takes the int first and the descriptor second. If case 3 never occurs,
        // the descriptor is null.
        return new FdHolder(value, descriptor);
    }
    
    @Override
    public final Object[] newArray(final int n) {
        return new FdHolder[n];
    }
}
