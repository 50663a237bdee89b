/*
 * Rebuilds a ConnectionInfo from a Parcel by looping until the parcel position reaches the end
 * value and filling one local per case from 2 to 13. Case 2 holds an int, cases 3 to 8 and case 13
 * hold strings, and cases 9 to 12 hold bytes. The locals then go to the ConnectionInfo constructor
 * in ascending case order.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ConnectionInfoCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        final int end = SafeParcelReader.A(parcel);
        // The locals are declared out of case order. firstText to sixthText belong to cases 3 to
        // 8, firstByte to fourthByte to cases 9 to 12, and lastText to case 13.
        byte fourthByte = 0;
        int intValue = 0;
        String firstText = null;
        byte thirdByte = 0;
        String secondText = null;
        byte secondByte = 0;
        String thirdText = null;
        byte firstByte = 0;
        String fourthText = null;
        String fifthText = null;
        String sixthText = null;
        String lastText = null;
        // Fields may arrive in any order, and a case that is seen twice keeps its last value.
        while (parcel.dataPosition() < end) {
            final int header = SafeParcelReader.s(parcel);
            switch (SafeParcelReader.k(header)) {
                case 2: {
                    intValue = SafeParcelReader.u(parcel, header);
                    continue;
                }
                case 3: {
                    firstText = SafeParcelReader.e(parcel, header);
                    continue;
                }
                case 4: {
                    secondText = SafeParcelReader.e(parcel, header);
                    continue;
                }
                case 5: {
                    thirdText = SafeParcelReader.e(parcel, header);
                    continue;
                }
                case 6: {
                    fourthText = SafeParcelReader.e(parcel, header);
                    continue;
                }
                case 7: {
                    fifthText = SafeParcelReader.e(parcel, header);
                    continue;
                }
                case 8: {
                    sixthText = SafeParcelReader.e(parcel, header);
                    continue;
                }
                case 9: {
                    firstByte = SafeParcelReader.n(parcel, header);
                    continue;
                }
                case 10: {
                    secondByte = SafeParcelReader.n(parcel, header);
                    continue;
                }
                case 11: {
                    thirdByte = SafeParcelReader.n(parcel, header);
                    continue;
                }
                case 12: {
                    fourthByte = SafeParcelReader.n(parcel, header);
                    continue;
                }
                case 13: {
                    lastText = SafeParcelReader.e(parcel, header);
                    continue;
                }
                // Values outside 2 to 13 go to the default branch and set nothing.
                default: {
                    SafeParcelReader.z(parcel, header);
                    continue;
                }
            }
        }
        SafeParcelReader.j(parcel, end);
        // The argument order is the int, the six strings from cases 3 to 8, the four bytes from
        // cases 9 to 12, then the string from case 13. Anything missing from the parcel is passed
        // as 0 or null.
        return new ConnectionInfo(intValue, firstText, secondText, thirdText, fourthText, fifthText, sixthText, firstByte, secondByte, thirdByte, fourthByte, lastText);
    }
    
    @Override
    public final Object[] newArray(final int n) {
        return new ConnectionInfo[n];
    }
}
