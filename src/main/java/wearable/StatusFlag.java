package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelWriter;
import parcel.ParcelableBase;

public final class StatusFlag extends ParcelableBase
{
    public static final Parcelable.Creator<StatusFlag> CREATOR;
    public final boolean enabled;
    public final int statusCode;
    
    static {
        CREATOR = new StatusFlagCreator();
    }
    
    public StatusFlag(final int statusCode, final boolean enabled) {
        this.statusCode = statusCode;
        this.enabled = enabled;
    }
    
    @Override
    public final void writeToParcel(final Parcel parcel, final int n) {
        // Ids 2 and 3 are the ones StatusFlagCreator switches on, so changing either here requires
        // the same change there.
        final int start = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeInt(parcel, 2, this.statusCode);
        ParcelWriter.writeBoolean(parcel, 3, this.enabled);
        ParcelWriter.finishObjectHeader(parcel, start);
    }
}
