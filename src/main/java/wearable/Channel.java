/*
 * Identifies a channel by token, node id and path. It gives channels value equality and a
 * shortened log form, and writes them to a Parcel under field ids 2, 3 and 4, the ids
 * ChannelCreator reads back.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelWriter;
import parcel.ParcelableBase;
import util.Checks;
import util.ObjectUtils;

public final class Channel extends ParcelableBase implements com.google.android.gms.wearable.b_2,
        com.google.android.gms.wearable.d_2.a_2
{
    public static final Parcelable.Creator<Channel> CREATOR;
    private final String nodeId;
    private final String path;
    private final String token;
    
    static {
        CREATOR = new ChannelCreator();
    }
    
    /**
     * Arguments come in the order token, node id, path, and each passes through Checks.checkString
     * before it is stored.
     */
    public Channel(final String s, final String s2, final String s3) {
        this.token = Checks.checkString(s);
        this.nodeId = Checks.checkString(s2);
        this.path = Checks.checkString(s3);
    }
    
    @Override
    public final boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Channel)) {
            return false;
        }
        final Channel channel = (Channel)o;
        // The token is compared with equals directly, while nodeId and path go through
        // ObjectUtils.equal.
        return this.token.equals(channel.token) && ObjectUtils.equal(channel.nodeId, this.nodeId) && ObjectUtils.equal(channel.path, this.path);
    }
    
    @Override
    public final int hashCode() {
        // Hashing only the token stays consistent with equals, since equal channels always share a
        // token.
        return this.token.hashCode();
    }
    
    @Override
    public final String toString() {
        // The character sum is taken over the untrimmed token, so leading and trailing spaces
        // still count toward it.
        int n = 0;
        final char[] charArray = this.token.toCharArray();
        for (int length = charArray.length, i = 0; i < length; ++i) {
            n += charArray[i];
        }
        String s = this.token.trim();
        final int length2 = s.length();
        // Long tokens are shortened to their ends plus a character sum.
        if (length2 > 25) {
            final String substring = s.substring(0, 10);
            final String substring2 = s.substring(length2 - 10, length2);
            final String value = String.valueOf(substring);
            final String value2 = String.valueOf(substring2);
            // Example: a 30-character token becomes its first 10 characters, "...", its last 10,
            // "::" and the sum. A token of 25 characters or fewer after trimming prints whole.
            s = new StringBuilder(value.length() + 16 + value2.length()).append(value).append("...").append(value2).append("::").append(n).toString();
        }
        final String nodeId = this.nodeId;
        final String path = this.path;
        final String value3 = String.valueOf(s);
        final String value4 = String.valueOf(nodeId);
        final String value5 = String.valueOf(path);
        // The numbers given to StringBuilder are only initial capacities, and the resulting text
        // does not depend on them.
        return new StringBuilder(value3.length() + 31 + value4.length() + value5.length()).append("Channel{token=").append(value3).append(", nodeId=").append(value4).append(", path=").append(value5).append("}").toString();
    }
    
    @Override
    public final void writeToParcel(final Parcel parcel, final int n) {
        final int start = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeString(parcel, 2, this.token, false);
        ParcelWriter.writeString(parcel, 3, this.nodeId, false);
        ParcelWriter.writeString(parcel, 4, this.path, false);
        ParcelWriter.finishObjectHeader(parcel, start);
    }
}
