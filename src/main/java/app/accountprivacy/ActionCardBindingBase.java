/*
 * Generic RecyclerView adapter that inflates a data-binding layout for each view type and binds
 * each position's item into it; subclasses supply the item, the layout id and the view holder.
 */
package app.accountprivacy;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ActionCardBindingBase extends RecyclerView.Adapter<ActionCardBindingBase.BindingViewHolder> {

    public abstract Object getItem(int position);
    public abstract int getLayoutId(int viewType);

    public abstract BindingViewHolder createViewHolder(final ViewDataBinding binding, int viewType);

    public class BindingViewHolder extends RecyclerView.ViewHolder {

        protected final ViewDataBinding binding;

        public BindingViewHolder(final ViewDataBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(Object item) {
            // data binding variable id of the bound item
            binding.setVariable(1, item);
            // Applies the binding at once, so a recycled row shows the new item now rather than on
            // a later frame.
            binding.executePendingBindings();
        }
    }

    @Override
    public BindingViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Not attached to the parent here, because RecyclerView adds the row itself.
        ViewDataBinding binding = DataBindingUtil.inflate(inflater, getLayoutId(viewType), parent, false);
        return createViewHolder(binding, viewType);
    }

    @Override
    public void onBindViewHolder(BindingViewHolder holder, int position) {
        holder.bind(getItem(position));

    }
}
