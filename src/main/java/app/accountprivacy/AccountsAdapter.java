/*
 * Lists a header followed by one row per account view model. Rows only map adapter positions to a
 * view type and an index into the current items list. submitItems replaces the list and redraws
 * everything, and each view holder binds its item and the screen view model into its layout.
 */
package app.accountprivacy;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.chilisecurity.security.R;

import java.util.ArrayList;
import java.util.List;

public class AccountsAdapter extends ActionCardBindingBase {

    private List<AccountItemViewModel> items;
    private List<Row> rows;
    private final AccountPrivacyViewModel viewModel;

    AccountsAdapter(final AccountPrivacyViewModel viewModel) {
        this.viewModel = viewModel;
        rows = new ArrayList<>();
    }

    /**
     * A header at position 0 with index -1 comes first, then data rows with indexes 0 to n-1:
     * three items give four rows, and an empty list still gives the header. The existing rows list
     * is refilled in place.
     */
    private void buildRows(List<AccountItemViewModel> newItems) {
        List<Row> newRows = new ArrayList<>();
        items = newItems;
        final int count = newItems.size();
        newRows.add(new Row(HEADER, -1));

        for (int i = 0; i < count; i++) {
            newRows.add(new Row(DATA, i));
        }
        rows.clear();
        rows.addAll(newRows);
    }

    /**
     * The recycler must already hold this adapter; with none set it throws. notifyDataSetChanged
     * redraws every row, because the rows are rebuilt wholesale.
     */
    public static void submitItems(RecyclerView recyclerView, List<AccountItemViewModel> items) {
        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
        AccountsAdapter accountsAdapter = (AccountsAdapter) adapter;
        if (null == accountsAdapter) {
            throw new IllegalArgumentException("RecyclerView.Adapter is not AccountsAdapter");
        }
        accountsAdapter.buildRows(items);
        accountsAdapter.notifyDataSetChanged();
    }

    @Override
    public BindingViewHolder createViewHolder(ViewDataBinding binding, int type) {
        switch (type) {
            case DATA:
                return new AccountViewHolder(binding);
            default:
                break;
        }

        return new HeaderViewHolder(binding);
    }

    private static final int HEADER = 1;
    private static final int DATA = 2;

    private class Row {
        private int type;
        private int dataPosition;

        Row(int type, int dataPosition) {
            this.type = type;
            this.dataPosition = dataPosition;
        }
    }

    @Override
    public Object getItem(int position) {
        // The header's -1 index, or an empty list, yields null, so the header holder is bound with
        // null and uses only the screen view model.
        final int dataPosition = rows.get(position).dataPosition;
        if (-1 == dataPosition || items.isEmpty()) {
            return null;
        }

        return items.get(dataPosition);
    }

    @Override
    public int getLayoutId(int viewType) {
        switch (viewType) {
            case DATA:
                return R.layout.item_account_list;
        }
        return R.layout.ap_account_list_header;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).type;
    }

    private class AccountViewHolder extends BindingViewHolder {

        AccountViewHolder(ViewDataBinding binding) {
            super(binding);
        }

        /**
         * executePendingBindings applies the values now rather than on the next frame, so a
         * recycled row does not briefly show the previous account.
         */
        @Override
        public void bind(Object item) {
            binding.setVariable(5, item);
            binding.setVariable(3, viewModel);
            binding.executePendingBindings();
        }
    }


    private class HeaderViewHolder extends BindingViewHolder {

        HeaderViewHolder(ViewDataBinding binding) {
            super(binding);
        }

        @Override
        public void bind(Object item) {
            binding.setVariable(9, viewModel);
            binding.executePendingBindings();
        }
    }
}
