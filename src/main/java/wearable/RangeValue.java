/*
 * Carries a low and a high int and writes them to a Parcel as field ids 2 and 3, and
 * RangeValueCreator is registered as its CREATOR.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelWriter;
import parcel.ParcelableBase;

public final class RangeValue extends ParcelableBase
{
    public static final Parcelable.Creator<RangeValue> CREATOR;
    public final int high;
    public final int low;
    
    static {
        CREATOR = new RangeValueCreator();
    }
    
    /**
     * Arguments come low first, then high, and any pair is stored as given, including one where
     * low exceeds high.
     */
    public RangeValue(final int low, final int high) {
        this.low = low;
        this.high = high;
    }
    
    @Override
    public final void writeToParcel(final Parcel parcel, final int n) {
        final int start = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeInt(parcel, 2, this.low);
        ParcelWriter.writeInt(parcel, 3, this.high);
        ParcelWriter.finishObjectHeader(parcel, start);
    }
}
