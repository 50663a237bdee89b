/*
 * Serializable record of one leak item: app name, package name, timestamp, severity, a permission
 * collection and a dismissed flag. Equality and hashing use only appName, packageName and
 * timestamp, so changing severity, permissions or dismissed keeps an item equal to its earlier
 * state.
 */
package accountprivacy;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Collection;
import java.util.Objects;

/**
 * Class representing a leak item
 */
public final class PrivacyLeak implements Serializable {
    private String appName;
    private String packageName;
    /**
     * Unset timestamp and severity start at -1, so a new item is not counted by
     * AccountPrivacyData.countZeroStatusItems until its severity is set to 0.
     */
    private Long timestamp = -1L;
    private Integer severity = -1;
    private Collection<String> permissions;
    private Boolean dismissed = false;

    @Override
    public boolean equals(Object other) {
        // TextUtils.equals treats two null names as equal, and Objects.equals does the same for
        // timestamps.
        return other instanceof PrivacyLeak

                && TextUtils.equals(this.appName,
                ((PrivacyLeak) other).appName)

                && TextUtils.equals(this.packageName,
                ((PrivacyLeak) other).packageName)

                && Objects.equals(this.timestamp, ((PrivacyLeak) other).timestamp);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields equals compares, so equal leaks land in the same hash
        // bucket.
        return Objects.hash(this.appName, this.packageName, this.timestamp);
    }

    public final String getAppName() {
        return this.appName;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final Integer getSeverity() {
        return this.severity;
    }

    public final Long getTimestamp() {
        return this.timestamp;
    }

    public final void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Stores the collection reference as passed; no getter exposes permissions or dismissed.
     */
    public final void setPermissions(Collection<String> collection) {
        this.permissions = collection;
    }

    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public final void setSeverity(Integer severity) {
        this.severity = severity;
    }

    public final void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public final void setDismissed(Boolean dismissed) {
        this.dismissed = dismissed;
    }
}
