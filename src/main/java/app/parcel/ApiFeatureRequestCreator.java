/*
 * Rebuilds an ApiFeatureRequest from a parcel written in SafeParcel form. It reads field by field
 * up to the object's end, keeps the four known fields, and passes them to the constructor.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.moduleinstall.internal.ApiFeatureRequest;

import java.util.ArrayList;

public final class ApiFeatureRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        String secondString = null;
        
        boolean flag = false;
        
        String firstString = null;
        
        ArrayList features = null;
        
        // The returned position marks where this object's fields end, so the loop stops there and
        // does not read into what follows.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
        
            // Field 1 is a Feature list, 2 a boolean, and 3 and 4 are strings; a repeated id
            // overwrites the earlier value.
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    features = SafeParcelReader.createTypedList(parcel, header, Feature.CREATOR);
                    break;
                case 2:
                    flag = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 3:
                    firstString = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    secondString = SafeParcelReader.createString(parcel, header);
                    break;
                default:
                    // Unknown ids are skipped rather than failing, so extra fields from another
                    // writer still read.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        
        SafeParcelReader.ensureAtEnd(parcel, end);
        
        // Fields never seen keep null or false. Field 3 goes in as the third argument and field 4
        // as the fourth.
        return new ApiFeatureRequest(features, flag, firstString, secondString);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ApiFeatureRequest[size];
    }
}
