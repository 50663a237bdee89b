package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.moduleinstall.internal.ApiFeatureRequest;

import java.util.ArrayList;

/**
 * Reads an ApiFeatureRequest field by field, then builds it with the four values in field-id
 * order.
 */
public final class ApiFeatureRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Each value keeps its default when its field is absent: null strings, a false flag and a
        // null features list.
        String secondString = null;
        
        boolean flag = false;
        
        String firstString = null;
        
        ArrayList features = null;
        
        int end = SafeParcelReader.N(parcel);
        
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.D(parcel);
        
            // Ids 1 to 4 fill the constructor arguments. A repeated id overwrites the earlier
            // value, and any other id goes to M.
            switch (SafeParcelReader.v(header)) {
                case 1:
                    features = SafeParcelReader.t(parcel, header, Feature.CREATOR);
                    break;
                case 2:
                    flag = SafeParcelReader.w(parcel, header);
                    break;
                case 3:
                    firstString = SafeParcelReader.p(parcel, header);
                    break;
                case 4:
                    secondString = SafeParcelReader.p(parcel, header);
                    break;
                default:
                    SafeParcelReader.M(parcel, header);
                    break;
            }
        }
        
        SafeParcelReader.u(parcel, end);
        
        return new ApiFeatureRequest(features, flag, firstString, secondString);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ApiFeatureRequest[size];
    }
}
