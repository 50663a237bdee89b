/*
 * Holds one account's privacy state (a username, an enabled flag and nullable opt-in and opt-out
 * flags) together with the list of leak items reported for it, and is Serializable.
 * countZeroStatusItems reads each item's severity, while equals and hashCode use only the
 * username, the enabled flag and the two opt flags, so the items never take part in equality.
 */
package accountprivacy;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * Account status together with its leak items, stored as {@linkplain PrivacyLeak} objects.
 */
public final class AccountPrivacyData implements Serializable {
    private boolean enabled;
    private List<PrivacyLeak> items;
    private String username;
    private Boolean optedIn;
    private Boolean optedOut;

    /**
     * Walks the list and counts items whose severity is exactly 0; a null list gives 0, and null
     * items or null severities are skipped. For example, severities [0, -1, null, 0] give 2.
     */
    public final int countZeroStatusItems() {
        int acc = 0;
        if (this.items != null) {
            for (PrivacyLeak item : this.items) {
                Integer it;

                if (item != null) {
                    it = item.getSeverity();
                } else {
                    it = null;
                }

                // The null check must come first, because comparing a null Integer with 0 unboxes
                // it and throws.
                if (it != null && it == 0) {
                    acc += 1;
                }

            }
        }
        return acc;
    }

    /**
     * Two accounts that differ only in their leak items compare equal, because items is not
     * compared.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof AccountPrivacyData
                && this.username != null
                && Objects.equals(this.username, ((AccountPrivacyData) other).username)
                && (this.enabled == ((AccountPrivacyData) other).enabled
                && Objects.equals(this.optedOut, ((AccountPrivacyData) other).optedOut)
                && Objects.equals(this.optedIn, ((AccountPrivacyData) other).optedIn));
    }

    /**
     * Hashes the same four fields that equals compares, so equal objects get equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(this.username, this.enabled, this.optedOut, this.optedIn);
    }

    public final Boolean getOptedIn() {
        return this.optedIn;
    }

    public final boolean getEnabled() {
        return this.enabled;
    }

    public final String getUsername() {
        return this.username;
    }

    public final List<PrivacyLeak> getItems() {
        return this.items;
    }

    public final Boolean getOptedOut() {
        return this.optedOut;
    }

    public final void setOptedOut(Boolean optedOut) {
        this.optedOut = optedOut;
    }

    public final void setOptedIn(Boolean optedIn) {
        this.optedIn = optedIn;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setUsername(String username) {
        this.username = username;
    }

    public final void setItems(List<PrivacyLeak> items) {
        this.items = items;
    }
}
