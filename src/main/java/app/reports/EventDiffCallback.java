/*
 * Two events are the same row when title, status and icon match. Their contents match only when
 * infected matches too, so a change in infected alone rebinds the existing row instead of
 * replacing it.
 */
package app.reports;

import androidx.recyclerview.widget.DiffUtil;

import java.util.Objects;

public final class EventDiffCallback extends DiffUtil.ItemCallback<BdEvent> {

    EventDiffCallback() {
        super();
    }

    @Override
    public boolean areContentsTheSame(BdEvent oldItem, BdEvent newItem) {
        return Objects.equals(oldItem, newItem);
    }

    @Override
    public boolean areItemsTheSame(BdEvent oldItem, BdEvent newItem) {
        return Objects.equals(oldItem.getTitle(), newItem.getTitle()) &&
                Objects.equals(oldItem.getStatus(), newItem.getStatus()) &&
                oldItem.getIcon() == newItem.getIcon();
    }
}
