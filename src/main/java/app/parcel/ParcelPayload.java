/*
 * Parcelable holder that puts a FalxApkInfo, an int priority and a string label into one Parcel.
 * CREATOR rebuilds instances through the protected Parcel constructor.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.lantavia.antimalware.falx.FalxApkInfo;

public class ParcelPayload implements Parcelable {

    public static final Creator<ParcelPayload> CREATOR = new Creator<ParcelPayload>() {
        @Override
        public ParcelPayload createFromParcel(Parcel in) {
            return new ParcelPayload(in);
        }

        @Override
        public ParcelPayload[] newArray(int size) {
            return new ParcelPayload[size];
        }
    };

    public final FalxApkInfo payload;
    public final int priority;
    public final String label;

    public ParcelPayload(FalxApkInfo payload, int priority, String label) {
        this.payload = payload;
        this.priority = priority;
        this.label = label;
    }

    /**
     * Reads payload, priority and label in the same order writeToParcel writes them; changing one
     * order without the other misreads the Parcel.
     */
    protected ParcelPayload(Parcel in) {
        payload = in.readParcelable(FalxApkInfo.class.getClassLoader());
        priority = in.readInt();
        label = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(payload, flags);
        dest.writeInt(priority);
        dest.writeString(label);
    }
}
