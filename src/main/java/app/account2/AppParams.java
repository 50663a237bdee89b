/*
 * Immutable wrapper around one nullable level string, compared and hashed by that value alone.
 */
package app.account2;

import kotlin.jvm.internal.Intrinsics;

public final class AppParams {
    private final String level;

    public AppParams(String level) {
        this.level = level;
    }

    public final String getLevel() {
        return this.level;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AppParams)) {
            return false;
        }
        return Intrinsics.areEqual(this.level, ((AppParams) obj).level);
    }

    public int hashCode() {
        String level = this.level;
        // A null level hashes to 0, consistent with equals treating two null levels as equal.
        return level == null ? 0 : level.hashCode();
    }

    public String toString() {
        return "AppParams(level=" + this.level + ")";
    }
}
