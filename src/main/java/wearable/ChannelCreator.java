/*
 * Rebuilds a Channel from a Parcel by looping over the object's fields until the parcel position
 * reaches the end value. It then passes token, node id and path to the Channel constructor.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ChannelCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        final int end = SafeParcelReader.A(parcel);
        String token = null;
        String nodeId = null;
        String path = null;
        while (parcel.dataPosition() < end) {
            final int header = SafeParcelReader.s(parcel);
            switch (SafeParcelReader.k(header)) {
                // Cases 2, 3 and 4 match the ids that Channel.writeToParcel uses for token, nodeId
                // and path, and any other value goes to the default branch.
                case 4: {
                    path = SafeParcelReader.e(parcel, header);
                    continue;
                }
                case 3: {
                    nodeId = SafeParcelReader.e(parcel, header);
                    continue;
                }
                case 2: {
                    token = SafeParcelReader.e(parcel, header);
                    continue;
                }
                default: {
                    SafeParcelReader.z(parcel, header);
                    continue;
                }
            }
        }
        SafeParcelReader.j(parcel, end);
        // A field absent from the parcel leaves its variable null when it reaches the constructor.
        return new Channel(token, nodeId, path);
    }
    
    @Override
    public final Object[] newArray(final int n) {
        return new Channel[n];
    }
}
