package app.reports;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.d_2;

import app.ui.binding.EventItemBinding;
import com.chilisecurity.security.R;

import java.util.LinkedList;

/**
 * The shown list lives in the differ; every read goes through differ.a(), never through a field of
 * this adapter.
 */
public final class EventsAdapter extends RecyclerView.h_2<EventsAdapter.EventViewHolder> {

    private final EventDiffCallback diffCallback = new EventDiffCallback();
    private final d_2<BdEvent> differ;

    @Override
    public void q(EventViewHolder holder, int position) {
        BdEvent event = (BdEvent) this.differ.a().get(position);
        View view = holder.o;
        holder.getBinding().eventIcon.setImageResource(event.getIcon());
        holder.getBinding().textViewDate.setText(event.getTitle());
        holder.getBinding().textViewEventMessage.setText(androidx.core.text.a_2.a(event.getStatus(), 0));
        // Infected events get a red date line; all others get green.
        int color = event.isInfected() ? R.color.pastel_red : R.color.pastel_green;
        holder.getBinding().textViewDate.setTextColor(androidx.core.content.a_2.c(holder.o.getContext(), color));
        // The last item has no separator
        int visibility = position != this.differ.a().size() - 1 ? 0 : 8;
        holder.getBinding().separator.setVisibility(visibility);
    }

    @Override
    public EventViewHolder s(ViewGroup parent, int viewType) {
        EventItemBinding binding = EventItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return (new EventsAdapter.EventViewHolder(binding));
    }

    public void submitList(LinkedList<BdEvent> list) {
        // The differ compares the new list with the current one through EventDiffCallback to
        // decide which rows change.
        this.differ.d(list);
    }

    @Override
    public int e() {
        return this.differ.a().size();
    }

    public EventsAdapter() {
        super();
        // The differ gets this adapter so it can send row updates to it.
        this.differ = new d_2<>(this, this.diffCallback);
    }

    public final class EventViewHolder extends RecyclerView.d0_2 {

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
