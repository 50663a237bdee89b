/*
 * Offer payload mapped by Gson from JSON keys url, validity and expiryDate. Validity is read as
 * seconds. expiryDate is filled in locally and may be null until set. Equality and hashing cover
 * all three fields.
 */
package zenvoto.data;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class ZenvotoData {

    @SerializedName("url")
    private String url;
    @SerializedName("validity")
    private long validity;
    @SerializedName("expiryDate")
    private Long expiryDate;

    public final Long getExpiryDate() {
        return this.expiryDate;
    }

    public final String getUrl() {
        return this.url;
    }

    public final long getValidity() {
        return this.validity;
    }

    public final void setExpiryDate(Long expiryDate) {
        this.expiryDate = expiryDate;
    }

    @Override
    public boolean equals(Object other) {
        if(this == other) {
            return true;
        } else if(!(other instanceof ZenvotoData)) {
            return false;
        } else {
            ZenvotoData that = (ZenvotoData)other;
            // Intrinsics.areEqual compares two nulls as equal and a null with a non-null as
            // unequal.
            if(!Intrinsics.areEqual(this.url, that.url)) {
                return false;
            } else if(this.validity != that.validity) {
                return false;
            } else if(!Intrinsics.areEqual(this.expiryDate, that.expiryDate)) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        int result = this.url.hashCode();
        // Standard 31-multiplier combination: ((urlHash*31 + validityHash)*31) + expiryHash, where
        // a null expiry adds 0.
        result = (result * 31 + Long.hashCode(this.validity)) * 31;
        Long expiry = this.expiryDate;
        int expiryHash;
        if(expiry == null) {
            expiryHash = 0;
        } else {
            expiryHash = expiry.hashCode();
        }

        return result + expiryHash;
    }

    @Override
    public String toString() {
        return "ZenvotoData(url=" + this.url + ", validity=" + this.validity + ", expiryDate=" + this.expiryDate + ")";
    }
}
