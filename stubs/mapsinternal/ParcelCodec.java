// Stand-in for the Google Maps SDK's parcel helpers (play-services-maps is not served); it hands on to
// play-services-basement's com.google.android.gms.internal.common.zzc, which does the same work.
package mapsinternal;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.common.zzc;

public final class ParcelCodec {
    /** Read by the proxies before writing their arguments; it carries no value. */
    public static final int INIT_MARKER = 0;

    private ParcelCodec() {
    }

    /** Null unless a nonzero int precedes the value. */
    public static Parcelable createParcelable(Parcel parcel, Parcelable.Creator creator) {
        return zzc.zza(parcel, creator);
    }

    /** Throws when the sender wrote more than the receiver read. */
    public static void enforceNoDataAvail(Parcel parcel) {
        zzc.zzb(parcel);
    }

    /** Writes 0 for null, else 1 and the value. */
    public static void writeParcelable(Parcel parcel, Parcelable value) {
        zzc.zzc(parcel, value);
    }

    public static void writeStrongInterface(Parcel parcel, IInterface value) {
        zzc.zze(parcel, value);
    }

    public static boolean readBoolean(Parcel parcel) {
        return zzc.zzf(parcel);
    }
}
