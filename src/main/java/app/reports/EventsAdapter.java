/*
 * Shows BdEvent rows in a RecyclerView. submitList hands a new list to an AsyncListDiffer, which
 * compares it with the current list using EventDiffCallback and notifies this adapter.
 * getItemCount and onBindViewHolder then read that current list. Each row is bound through the
 * view binding held by its view holder.
 */
package app.reports;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.AsyncListDiffer;

import app.ui.binding.EventItemBinding;
import com.chilisecurity.security.R;

import java.util.LinkedList;

/**
 * The shown list lives in the differ; every read goes through differ.getCurrentList(), never through
 * a field of this adapter.
 */
public final class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.EventViewHolder> {

    /**
     * Field initializers run before the constructor body, so this callback already exists when the
     * differ is built with it.
     */
    private final EventDiffCallback diffCallback = new EventDiffCallback();
    private final AsyncListDiffer<BdEvent> differ;

    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {
        BdEvent event = this.differ.getCurrentList().get(position);
        View view = holder.itemView;
        holder.getBinding().eventIcon.setImageResource(event.getIcon());
        holder.getBinding().TextViewDate.setText(event.getTitle());
        // Flag 0 is the legacy HTML mode, so status may carry simple markup such as bold text.
        holder.getBinding().TextViewEventMessage.setText(HtmlCompat.fromHtml(event.getStatus(), 0));
        // Infected events get a red date text; all others get green.
        int color = event.isInfected() ? R.color.pastel_red : R.color.pastel_green;
        holder.getBinding().TextViewDate.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), color));
        // The last item has no separator
        int visibility = position != this.differ.getCurrentList().size() - 1 ? 0 : 8;
        holder.getBinding().separator.setVisibility(visibility);
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        EventItemBinding binding = EventItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return (new EventsAdapter.EventViewHolder(binding));
    }

    public void submitList(LinkedList<BdEvent> list) {
        // The diff runs off the main thread, and until it completes the old list keeps being shown
        // and counted. Submitting the same list instance again is ignored by the differ, so a
        // changed list must be a new object.
        this.differ.submitList(list);
    }

    @Override
    public int getItemCount() {
        return this.differ.getCurrentList().size();
    }

    public EventsAdapter() {
        super();
        this.differ = new AsyncListDiffer<>(this, this.diffCallback);
    }

    public final class EventViewHolder extends RecyclerView.ViewHolder {

        private final EventItemBinding binding;

        public EventViewHolder(EventItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public final EventItemBinding getBinding() {
            return this.binding;
        }
    }
}
