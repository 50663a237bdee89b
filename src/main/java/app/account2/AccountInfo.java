/*
 * Immutable value pairing an optional account name with a required email. Equality, hashing and
 * the text form are all derived from both fields.
 */
package app.account2;

import kotlin.jvm.internal.Intrinsics;

public final class AccountInfo {
    private final String name;
    private final String email;

    public AccountInfo(String name, String email) {
        // The email must be non-null, so construction throws on a null email, while the name may
        // be null.
        Intrinsics.checkNotNullParameter(email, "email");
        this.name = name;
        this.email = email;
    }

    public final String getEmail() {
        return this.email;
    }

    public final String getName() {
        return this.name;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AccountInfo)) {
            return false;
        }
        AccountInfo accountInfo = (AccountInfo) obj;
        if (!Intrinsics.areEqual(this.name, accountInfo.name)) {
            return false;
        }
        return Intrinsics.areEqual(this.email, accountInfo.email);
    }

    public int hashCode() {
        String name = this.name;
        // A null name contributes 0, so the hash reduces to the email's hash. This matches equals,
        // which treats two null names as equal.
        return ((name == null ? 0 : name.hashCode()) * 31) + this.email.hashCode();
    }

    public String toString() {
        return "AccountInfo(name=" + this.name + ", email=" + this.email + ")";
    }
}
