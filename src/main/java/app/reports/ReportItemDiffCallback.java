/*
 * Compares report list entries for RecyclerView diffing: identity comes from the report's start
 * and end time, and contents from ReportItem.equals.
 */
package app.reports;

import androidx.recyclerview.widget.DiffUtil;

import java.util.Objects;

public final class ReportItemDiffCallback extends DiffUtil.ItemCallback<ReportItem> {

    ReportItemDiffCallback() {
    }

    @Override
    public boolean areItemsTheSame(ReportItem oldItem, ReportItem newItem) {
        // Both items must have a non-null report.
        return oldItem.getReport().getLocalStartTime() == newItem.getReport().getLocalStartTime() && oldItem.getReport().getLocalEndTime() == newItem.getReport().getLocalEndTime();
    }

    @Override
    public boolean areContentsTheSame(ReportItem oldItem, ReportItem newItem) {
        return Objects.equals(oldItem, newItem);
    }
}
