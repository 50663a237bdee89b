/*
 * Writes a boolean as int 1 or 0; reading treats only 1 as true, so 2 reads as false.
 */
package app.util.parcel;

import android.os.Parcel;

public final class ParcelUtils {
    public static void writeBoolean(Parcel dest, boolean val) {
        dest.writeInt(val ? 1 : 0);
    }

    public static boolean readBoolean(Parcel src) {
        return src.readInt() == 1;
    }

}
