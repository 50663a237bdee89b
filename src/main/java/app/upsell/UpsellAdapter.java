/*
 * Shows a list of UpsellItem cards in a RecyclerView and reports each button tap to a callback.
 * The callback gets the tapped item plus true for the install button or false for the learn-more
 * button. onCreateViewHolder inflates one card binding per holder, and onBindViewHolder fills it
 * through UpsellViewHolder.bind and attaches the click listeners. updateItems changes the held
 * list in place and issues the matching notify calls. Titles and messages are resolved from string
 * resource ids; some get a company_name placeholder filled through Phrase, and one is parsed as
 * HTML.
 */
package app.upsell;

import com.squareup.phrase.Phrase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chilisecurity.security.R;

import app.ui.binding.BdAppUpsellCardBinding;

import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class UpsellAdapter extends RecyclerView.Adapter<UpsellAdapter.UpsellViewHolder> {
    /**
     * Held by reference and changed in place by updateItems through set, clear and addAll, so the
     * list passed to the constructor has to be mutable and stays shared with the caller.
     */
    private final List<UpsellItem> dataSet;

    private final Function2<UpsellItem, Boolean, Unit> listener;

    public UpsellAdapter(List<UpsellItem> dataSet, Function2<? super UpsellItem, ? super Boolean, Unit> listener) {
        super();
        this.dataSet = dataSet;
        this.listener = (Function2<UpsellItem, Boolean, Unit>) listener;
    }

    /**
     * Returns a count of all the items that will be displayed/managed by this Adapter.
     * @return The total number of managed items.
     */
    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    @Override
    public UpsellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BdAppUpsellCardBinding binding = BdAppUpsellCardBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new UpsellViewHolder(binding);
    }

    public final void updateItems(List<UpsellItem> newItems) {
        // With equal sizes it compares position by position with UpsellItem.equals and notifies
        // only changed positions: old [A, B, C] and new [A, X, C] replace index 1 and call
        // notifyItemChanged(1) alone. With different sizes it replaces the whole list and
        // refreshes everything, since positions cannot be matched.
        if (newItems.size() == dataSet.size()) {
            int index = 0;
            for (Object item : newItems) {
                int position = index++;
                UpsellItem newItem = (UpsellItem) item;
                if (!Objects.equals(dataSet.get(position), newItem)) {
                    dataSet.set(position, newItem);
                    notifyItemChanged(position);
                }
            }
        } else {
            dataSet.clear();
            dataSet.addAll(newItems);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(UpsellViewHolder viewHolder, int position) {
        // The position is captured when the holder is bound, and a tap looks the item up in
        // dataSet at tap time, so it reports whatever item that position then holds.
        final int pos = position;
        viewHolder.bind(dataSet.get(pos));
        final UpsellAdapter adapter = this;
        viewHolder.getBinding().installBtn.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                UpsellAdapter.onPositiveClick(adapter, pos, view);
            }
        });
        viewHolder.getBinding().learnMoreBtn.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                UpsellAdapter.onNegativeClick(adapter, pos, view);
            }
        });
    }

    /**
     * A ViewHolder describes an item view.
     */
    public static final class UpsellViewHolder extends RecyclerView.ViewHolder {
        private final BdAppUpsellCardBinding binding;

        /**
         * Constructor for the ViewHolder, used in onCreateViewHolder().
         *
         * @param itemBinding the view of a single item
         */
        public UpsellViewHolder(BdAppUpsellCardBinding itemBinding) {
            super(itemBinding.getRoot());
            this.binding = itemBinding;
        }

        /**
         * The central content gets company_name filled by Phrase and is flattened to a String. The
         * password-manager state-one content is parsed as HTML with flags 0 (legacy mode), so its
         * markup becomes styled spans, which is why a CharSequence is returned. Any other id
         * yields a plain string.
         */
        private final CharSequence getMessage(int resId, Context context) {
            CharSequence message;
            if (resId == R.string.upsell_bd_app_central_content) {
                message = Phrase.from(context, resId)
                        .put("company_name", context.getString(R.string.company_name))
                        .format().toString();
            } else if (resId == R.string.upsell_bd_app_pwd_manager_content_state_one) {
                message = HtmlCompat.fromHtml(context.getString(resId), 0);
            } else {
                message = context.getString(resId);
            }
            return message;
        }

        /**
         * The central and password manager titles need company_name filled in; every other
         * title is a plain string.
         */
        private final String getTitle(int resId, Context context) {
            String title;
            if (resId == R.string.upsell_bd_app_central_title || resId == R.string.upsell_bd_app_pwd_manager_title) {
                title = Phrase.from(context, resId)
                        .put("company_name", context.getString(R.string.company_name))
                        .format().toString();
            } else {
                title = context.getString(resId);
            }
            return title;
        }

        /**
         * Every int on the item is a resource id resolved against the card's own context;
         * longestContent is a literal string and goes to contentTvGhost unchanged.
         */
        public final void bind(UpsellItem itemData) {
            Context context = binding.getRoot().getContext();
            binding.bdAppUpsellCard.setCardBackgroundColor(ContextCompat.getColor(context, itemData.getCardBackground()));
            TextView textView = binding.titleTv;
            int cardTitle = itemData.getCardTitle();
            textView.setText(getTitle(cardTitle, context));
            binding.subtitleTv.setText(context.getString(itemData.getCardSubtitle()));
            binding.contentTv.setText(getMessage(itemData.getCardContent(), context));
            binding.installBtn.setText(context.getString(itemData.getPositiveButtonResId()));
            binding.learnMoreBtn.setText(context.getString(itemData.getNegativeButtonResId()));
            // The stored int is passed straight to setVisibility, so it has to be one of
            // View.VISIBLE, INVISIBLE or GONE.
            binding.learnMoreBtn.setVisibility(itemData.getNegativeButtonVisibility());
            binding.contentTvGhost.setText(itemData.getLongestContent());
            binding.titleIcon.setImageDrawable(ContextCompat.getDrawable(context, itemData.getAppIcon()));
            binding.cardIcon.setImageDrawable(ContextCompat.getDrawable(context, itemData.getCardIcon()));
        }

        public final BdAppUpsellCardBinding getBinding() {
            return this.binding;
        }
    }

    /**
     * Both click handlers read the item at click time and differ only in the Boolean passed to the
     * listener.
     */
    private static final void onPositiveClick(UpsellAdapter adapter, int position, View view) {
        adapter.listener.invoke(adapter.dataSet.get(position), true);
    }

    private static final void onNegativeClick(UpsellAdapter adapter, int position, View view) {
        adapter.listener.invoke(adapter.dataSet.get(position), false);
    }
}
