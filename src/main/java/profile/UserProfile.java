/*
 * Gson-mapped user profile whose JSON keys come from the SerializedName annotations. Only the
 * picture URL and the owner flag have getters. equals, hashCode and toString each cover all twelve
 * fields in the same order.
 */
package profile;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public final class UserProfile {
    @SerializedName("profile_id")
    private String profileId;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("email")
    private String email;

    @SerializedName("phone")
    private String phone;

    @SerializedName("birthday")
    private String birthday;

    @SerializedName("gender")
    private String gender;

    @SerializedName("profile_pic")
    private String profilePictureUrl;

    @SerializedName("profile_pic_id")
    private String profilePictureId;

    @SerializedName("type")
    private String type;

    /**
     * Integer rather than int, so it stays null when the JSON lacks the key.
     */
    @SerializedName("profile_created")
    private Integer profileCreated;

    @SerializedName("profile_modified")
    private Integer profileModified;

    /**
     * Primitive, so it reads false when the JSON lacks is_owner.
     */
    @SerializedName("is_owner")
    private boolean owner;

    public final String getProfilePictureUrl() {
        return this.profilePictureUrl;
    }

    public final boolean getOwner() {
        return this.owner;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UserProfile)) {
            return false;
        }
        UserProfile userProfile = (UserProfile) obj;
        // Returns true only if none of the eleven object fields differ and the owner flags also
        // match; fields that are null on both sides count as equal.
        return !(!Objects.equals(this.profileId, userProfile.profileId) || !Objects.equals(this.firstName, userProfile.firstName) || !Objects.equals(this.email, userProfile.email) || !Objects.equals(this.phone, userProfile.phone) || !Objects.equals(this.birthday, userProfile.birthday) || !Objects.equals(this.gender, userProfile.gender) || !Objects.equals(this.profilePictureUrl, userProfile.profilePictureUrl) || !Objects.equals(this.profilePictureId, userProfile.profilePictureId) || !Objects.equals(this.type, userProfile.type) || !Objects.equals(this.profileCreated, userProfile.profileCreated) || !Objects.equals(this.profileModified, userProfile.profileModified)) && this.owner == userProfile.owner;
    }

    @Override
    public int hashCode() {
        // Starts from profileId's hash and, for each later field, multiplies by 31 and adds that
        // field's hash, with null counted as 0 and owner as 1 or 0. An all-null profile therefore
        // hashes to 0, or to 1 when owner is true. Int overflow wraps silently.
        return ((((((((((((((((((((((this.profileId == null ? 0 : this.profileId.hashCode()) * 31) + (this.firstName == null ? 0 : this.firstName.hashCode())) * 31) + (this.email == null ? 0 : this.email.hashCode())) * 31) + (this.phone == null ? 0 : this.phone.hashCode())) * 31) + (this.birthday == null ? 0 : this.birthday.hashCode())) * 31) + (this.gender == null ? 0 : this.gender.hashCode())) * 31) + (this.profilePictureUrl == null ? 0 : this.profilePictureUrl.hashCode())) * 31) + (this.profilePictureId == null ? 0 : this.profilePictureId.hashCode())) * 31) + (this.type == null ? 0 : this.type.hashCode())) * 31) + (this.profileCreated == null ? 0 : this.profileCreated.hashCode())) * 31) + (this.profileModified != null ? this.profileModified.hashCode() : 0)) * 31) + (this.owner ? 1 : 0);
    }

    @Override
    public String toString() {
        // Prints every field, including email, phone and birthday, so any log line built from it
        // carries those values.
        return "UserProfile(id=" + this.profileId + ", firstName=" + this.firstName + ", email=" + this.email + ", phone=" + this.phone + ", birthday=" + this.birthday + ", gender=" + this.gender + ", profilePictureUrl=" + this.profilePictureUrl + ", profilePictureId=" + this.profilePictureId + ", type=" + this.type + ", profileCreated=" + this.profileCreated + ", profileModified=" + this.profileModified + ", isOwner=" + this.owner + ")";
    }
}
