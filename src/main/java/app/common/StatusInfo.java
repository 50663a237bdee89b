/*
 * Carries a status entry's title, enabled flag, source text and visibility as read-only values;
 * one constructor fills the first three, the other fills only visibility.
 */
package app.common;

import kotlin.jvm.internal.Intrinsics;

public final class StatusInfo {
    private String title;
    private boolean enabled;
    private String source;
    private boolean visible;

    /**
     * Throws if source is null; visible stays false with this constructor.
     */
    public StatusInfo(String title, boolean enabled, String source) {
        Intrinsics.checkNotNullParameter(source, "source");
        this.title = title;
        this.enabled = enabled;
        this.source = source;
    }

    /**
     * Source becomes an empty string so getSource never returns null; title stays null and enabled
     * false.
     */
    public StatusInfo(boolean visible) {
        this.source = "";
        this.visible = visible;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final String getTitle() {
        return title;
    }

    public final String getSource() {
        return source;
    }

    public final boolean isEnabled() {
        return enabled;
    }
}
