/*
 * Immutable value for one activity-log row: title, status text, icon resource and infected flag.
 * equals, hashCode and toString each cover all four fields, so events with the same values compare
 * equal, which the list differ relies on.
 */
package app.reports;

import java.util.Objects;

public final class BdEvent {

    private final int icon;
    private final boolean infected;
    private final String status;
    private final String title;


    public String toString() {
        return "BDEvent(title=" + title + ", status=" + status + ", icon=" + icon + ", infected=" + infected + ")";
    }

    public int hashCode() {
        // Calls title.hashCode() and status.hashCode() directly, so both must be non-null here,
        // whereas equals tolerates nulls through Objects.equals.
        int result = title.hashCode();
        result = 31 * result + status.hashCode();
        result = 31 * result + icon;
        result = 31 * result + (infected ? 1 : 0);
        return result;
    }

    public final int getIcon() {
        return icon;
    }

    public final boolean isInfected() {
        return infected;
    }

    public final String getStatus() {
        return status;
    }

    public final String getTitle() {
        return title;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof BdEvent)) {
            return false;
        } else {
            BdEvent event = (BdEvent) other;
            if (!Objects.equals(title, event.title)) {
                return false;
            } else if (!Objects.equals(status, event.status)) {
                return false;
            } else if (icon != event.icon) {
                return false;
            } else {
                return infected == event.infected;
            }
        }
    }

    /**
     * The adapter uses icon as an image resource id and status as HTML text.
     */
    public BdEvent(String title, String status, int icon, boolean infected) {
        this.title = title;
        this.status = status;
        this.icon = icon;
        this.infected = infected;
    }
}
