/*
 * Wraps one int code and writes it to a Parcel as field id 2, and IntValue2Creator is registered
 * as its CREATOR.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelWriter;
import parcel.ParcelableBase;

public final class IntValue2 extends ParcelableBase
{
    public static final Parcelable.Creator<IntValue2> CREATOR;
    public final int code;
    
    static {
        CREATOR = new IntValue2Creator();
    }
    
    public IntValue2(final int code) {
        this.code = code;
    }
    
    @Override
    public final void writeToParcel(final Parcel parcel, final int n) {
        final int start = ParcelWriter.beginObjectHeader(parcel);
        // The field id is the contract with the reading side, so changing it here alone breaks the
        // round trip.
        ParcelWriter.writeInt(parcel, 2, this.code);
        ParcelWriter.finishObjectHeader(parcel, start);
    }
}
