/*
 * RecyclerView adapter that shows a fixed header row followed by the privacy leaks held in an
 * AsyncListDiffer. Position 0 is the header: it uses the header layout, view type 0 and a null
 * item. Every later position p maps to index p-1 of the differ's list. Each view holder binds the
 * view model and, on non-header rows, the leak into its data binding. LeaksDiffCallback drives the
 * diffing.
 */
package app.accountprivacy;

import accountprivacy.PrivacyLeak;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;

import kotlin.jvm.internal.Intrinsics;

import com.chilisecurity.security.R;

import java.util.List;

public final class LeaksAdapter extends ActionCardBindingBase {

    public final class LeaksViewHolder extends BindingViewHolder {
        public LeaksViewHolder(ViewDataBinding binding) {
            super(binding);
        }

        @Override
        public void bind(Object item) {
            // The header row gets null from getItem, so it binds neither variable.
            if (item != null) {
                // data binding variable ids of the view model and of the leak
                if (this.binding != null) {
                    this.binding.setVariable(10, viewModel);
                }
                if (binding != null) {
                    binding.setVariable(6, item);
                }
            }
        }
    }

    private final AsyncListDiffer<PrivacyLeak> differ;
    private final LeaksDiffCallback diffCallback;

    private final LeaksViewModel viewModel;

    /**
     * The header takes adapter position 0, and 0 also serves as its view type.
     */
    private final int headerPosition = 0;
    private final int itemType = 1;


    @Override
    public LeaksAdapter.BindingViewHolder createViewHolder(ViewDataBinding binding, int viewType) {
        return new LeaksAdapter.LeaksViewHolder(binding);
    }

    @Override
    public int getLayoutId(int position) {
        return position == this.headerPosition
                ?
                R.layout.header_leaks_list
                :
                R.layout.item_leaks_list;
    }

    @Override
    public Object getItem(int position) {
        // Adapter position 3 reads differ index 2 because of the header offset.
        return position == this.headerPosition
                ?
                null
                :
                this.differ.getCurrentList().get(position - 1);
    }

    @Override
    public int getItemCount() {
        // The +1 counts the header, so an empty leak list still shows one row.
        return this.differ.getCurrentList().size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == this.headerPosition
                ?
                this.headerPosition
                :
                this.itemType;
    }

    public final void submitList(List<PrivacyLeak> list) {
        // Submitting null first makes the differ remove every row, and the second call then
        // inserts the new list in full instead of diffing. This also refreshes when the same list
        // instance is passed again, which the differ would otherwise ignore.
        this.differ.submitList( null);
        this.differ.submitList( list);
    }

    public LeaksAdapter(LeaksViewModel viewModel) {
        super();

        this.viewModel = viewModel;
        diffCallback = new LeaksDiffCallback();
        // The differ posts its updates to this adapter and must exist before the first submitList
        // call.
        differ =  new AsyncListDiffer<PrivacyLeak>(this, diffCallback);
    }

    public static final LeaksViewModel getViewModel(LeaksAdapter this$0) {
        return this$0.viewModel;
    }

    public static final class LeaksDiffCallback extends DiffUtil.ItemCallback<PrivacyLeak> {

        LeaksDiffCallback() {
        }

        @Override
        public boolean areItemsTheSame(PrivacyLeak oldItem, PrivacyLeak newItem) {
            // Rows count as the same item when Intrinsics.areEqual holds. Contents compare only
            // app name, package name, timestamp and severity.
            return Intrinsics.areEqual(oldItem,newItem);
        }

        @Override
        public boolean areContentsTheSame(PrivacyLeak oldItem, PrivacyLeak newItem) {
            // Intrinsics.areEqual is null-safe, so a field that is null on both sides counts as
            // unchanged.
            return Intrinsics.areEqual(oldItem.getAppName(), newItem.getAppName()) && Intrinsics.areEqual(oldItem.getPackageName(), newItem.getPackageName()) && Intrinsics.areEqual(oldItem.getTimestamp(), newItem.getTimestamp()) && Intrinsics.areEqual(oldItem.getSeverity(), newItem.getSeverity());
        }
    }
}
