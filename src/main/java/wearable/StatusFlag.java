/*
 * Pairs a status code with an enabled flag and writes them as SafeParcelable fields, the int under
 * id 2 and the boolean under id 3, for StatusFlagCreator to read back.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class StatusFlag extends AbstractSafeParcelable
{
    public static final Parcelable.Creator<StatusFlag> CREATOR;
    public final boolean enabled;
    public final int statusCode;
    
    static {
        CREATOR = new StatusFlagCreator();
    }
    
    /**
     * The constructor takes the code first and the flag second, the same order the creator passes
     * them in.
     */
    public StatusFlag(final int statusCode, final boolean enabled) {
        this.statusCode = statusCode;
        this.enabled = enabled;
    }
    
    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
        final int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 2, this.statusCode);
        SafeParcelWriter.writeBoolean(parcel, 3, this.enabled);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
