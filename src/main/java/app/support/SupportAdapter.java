/*
 * Feeds the support screen's RecyclerView with section headers, FAQ questions and a final contact
 * card. The constructor fixes the item list once, dropping entries that AppConfig flags disable.
 * getItemViewType maps each item to 0, 1 or 2, onCreateViewHolder builds the matching holder, and
 * onBindViewHolder fills headers and question titles. Clicks go to the SupportItemListener given
 * to the constructor. A question tap finds its item through the position stored in the title
 * view's tag.
 */
package app.support;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bd.android.shared.BDUtils;
import com.lantavia.security.AppConfig;
import com.chilisecurity.security.R;

import app.ui.binding.ItemStdHeaderBinding;
import app.ui.binding.ItemSupportFaqBinding;
import app.ui.binding.SupportContactCardBinding;

import java.util.List;

import kotlin.collections.CollectionsKt;

import androidx.viewbinding.ViewBinding;

import kotlin.jvm.internal.Intrinsics;

public final class SupportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * With both AppConfig flags false, the list holds 10 items: two headers, seven questions and
     * the footer. The anti-theft flag adds 2 questions and the community flag adds a header and 3
     * questions, for 16 when both are set.
     */
    public SupportAdapter(SupportItemListener clickListener) {
        this.clickListener = clickListener;

        // null entries are dropped from the list
        items = CollectionsKt.listOfNotNull(new SupportItem[]{
                new HeaderItem(R.string.support_header_general),
                new QuestionItem(R.string.support_question_internet, R.string.support_answer_internet),
                new QuestionItem(R.string.support_question_performance, R.string.support_answer_performance),

                AppConfig.hasAntiTheft ? new QuestionItem(R.string.support_question_device_admin, R.string.support_answer_device_admin) : null,

                AppConfig.hasSupportCommunity ? new HeaderItem(R.string.support_header_account) : null,

                AppConfig.hasSupportCommunity ? new QuestionItem(R.string.support_question_trial, R.string.support_answer_trial_format) : null,
                AppConfig.hasSupportCommunity ? new QuestionItem(R.string.support_question_change_account, R.string.support_answer_change_account_format) : null,
                AppConfig.hasSupportCommunity ? new QuestionItem(R.string.support_question_subscription, R.string.support_answer_subscription) : null,

                new HeaderItem(R.string.support_header_trouble),
                new QuestionItem(R.string.support_question_wp_deactivating, R.string.support_answer_wp_deactivating_format),
                new QuestionItem(R.string.support_question_permanent_notif, R.string.support_answer_permanent_notif_format),
                new QuestionItem(R.string.support_question_app_functionality, R.string.support_answer_app_functionality),
                new QuestionItem(R.string.support_question_change_pin, R.string.support_answer_change_pin_format),
                new QuestionItem(R.string.support_question_switch_off_al, R.string.support_answer_switch_off_al),
                AppConfig.hasAntiTheft ? new QuestionItem(R.string.support_question_uninstall_bms, R.string.support_answer_uninstall_bms_format) : null,

                new ContactFooterItem()
        });
    }

    /**
     * 0 means header, 1 question and 2 footer. -1 would only come from another SupportItem type,
     * which the constructor never adds, and onCreateViewHolder's default branch would treat it as
     * a header.
     */
    @Override
    public int getItemViewType(int position) {
        SupportItem item = items.get(position);
        if (item instanceof QuestionItem) return 1;
        if (item instanceof ContactFooterItem) return 2;
        if (item instanceof HeaderItem) return 0;
        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SupportItem item = items.get(position);

        // Both the holder type and the item type are checked before casting, so a mismatched pair
        // only logs.
        if (holder instanceof HeaderViewHolder && item instanceof HeaderItem) {
            ((HeaderViewHolder) holder).getTitleView().setText(((HeaderItem) item).getTitleResId());
        } else if (holder instanceof FaqViewHolder && item instanceof QuestionItem) {
            TextView titleView = ((FaqViewHolder) holder).getTitleView();
            titleView.setText(SupportActionsKt.resolveTemplate(titleView.getContext(), titleView.getContext().getString(((QuestionItem) item).getQuestionResId())));
            // Holders are recycled, so the position tag is rewritten on every bind;
            // FaqViewHolder.onClick reads it to find the tapped item.
            titleView.setTag(position);
        } else {
            BDUtils.logDebug("SupportAdapter", "Cannot bind correctly, check the code.");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewBinding binding;
        // This switch and the next must map each viewType the same way, or the binding cast below
        // throws ClassCastException.
        switch (viewType) {
            case 1:
                binding = ItemSupportFaqBinding.inflate(inflater, parent, false);
                break;
            case 2:
                binding = SupportContactCardBinding.inflate(inflater, parent, false);
                break;
            default:
                binding = ItemStdHeaderBinding.inflate(inflater, parent, false);
                break;
        }
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 1:
                holder = new FaqViewHolder((ItemSupportFaqBinding) binding);
                break;
            case 2:
                holder = new ButtonsViewHolder((SupportContactCardBinding) binding);
                break;
            default:
                holder = new HeaderViewHolder((ItemStdHeaderBinding) binding);
        }

        // The root carries its holder as its tag.
        binding.getRoot().setTag(holder);
        return holder;
    }

    public final class HeaderItem implements SupportItem {
        private final int titleResId;

        public HeaderItem(int titleResId) {
            this.titleResId = titleResId;
        }

        public final int getTitleResId() {
            return titleResId;
        }

    }


    public final class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public HeaderViewHolder(ItemStdHeaderBinding binding) {
            super(binding.getRoot());

            this.titleView = binding.stdTitle;

        }

        public final TextView getTitleView() {
            return titleView;
        }

    }


    /**
     * Pairs a question string id with an answer id. FaqDetailsFragment.buildAnswerText expands the
     * answer id when it is a format resource.
     */
    public final class QuestionItem implements SupportItem {
        private final int questionResId;
        private final int answerResId;

        public QuestionItem(int questionResId, int answerResId) {
            this.questionResId = questionResId;
            this.answerResId = answerResId;
        }

        public final int getQuestionResId() {
            return this.questionResId;
        }

        public final int getAnswerResId() {
            return this.answerResId;
        }
    }

    /**
     * Marker type shared by headers, questions and the footer so they fit in one list.
     */
    public interface SupportItem {
    }


    public final class FaqViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView titleView;

        public FaqViewHolder(ItemSupportFaqBinding binding) {
            super(binding.getRoot());

            this.titleView = binding.supportFaqTitle;
            this.titleView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Without an Integer tag the position stays 0.
            int pos = 0;
            Object tag = v != null ? v.getTag() : null;
            if (tag instanceof Integer)
                pos = (Integer) tag;

            SupportItem item = SupportAdapter.this.items.get(pos);
            if (item instanceof QuestionItem)
                SupportAdapter.this.clickListener.onFaqItemClick((QuestionItem) item);
            else
                BDUtils.logDebug("SupportAdapter", "unknown item clicked, check the code.");
        }


        public final TextView getTitleView() {
            return titleView;
        }

    }


    public final class ContactFooterItem implements SupportItem {
    }


    /**
     * The contact card's two buttons share this holder as their click listener and are told apart
     * by identity in onClick.
     */
    public final class ButtonsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final Button askCommunityButton;
        private final Button contactButton;

        public ButtonsViewHolder(SupportContactCardBinding binding) {
            super(binding.getRoot());

            this.askCommunityButton = binding.supportBtnAskCommunity;
            this.contactButton = binding.supportBtnContact;



            // The community button gets a listener only when its card is visible.
            if (AppConfig.hasSupportCommunity) {
                binding.supportAskCommunityCard.setVisibility(View.VISIBLE);
                this.askCommunityButton.setOnClickListener(this);
            } else {
                binding.supportAskCommunityCard.setVisibility(View.GONE);
            }

            this.contactButton.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (Intrinsics.areEqual(v, this.askCommunityButton)) {
                clickListener.onAskCommunityClick();
            } else if (Intrinsics.areEqual(v, this.contactButton)) {
                clickListener.onContactClick();
            } else {
                BDUtils.logDebug("SupportAdapter", "unknown item clicked, check the code.");
            }
        }

    }

    private final SupportItemListener clickListener;
    /**
     * Set only in the constructor and never changed afterwards, so positions stay stable for the
     * position tags.
     */
    private final List<SupportItem> items;

    @Override
    public int getItemCount() {
        return items.size();
    }

}
