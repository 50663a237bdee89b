package app.reports;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.chilisecurity.security.R;

import java.util.List;

import app.ui.binding.ReportsApplockCardBinding;
import app.ui.binding.ReportsCardAccountPrivacyBinding;
import app.ui.binding.ReportsCardFooterBinding;
import app.ui.binding.ReportsGenericGraphBinding;
import app.ui.binding.ReportsNetworkCardBinding;

/**
 * The cards of the reports screen, one per ReportItem: the malware and web protection graphs, app
 * lock, Wi-Fi networks, account privacy and the footer with the previous week's link and the share
 * card. The shown list lives in the differ (ReportItemDiffCallback).
 */
public final class ReportsAdapter extends RecyclerView.Adapter<ReportsAdapter.CardHolder> {
    private static final int TYPE_MALWARE = 0;
    private static final int TYPE_WEB_PROTECTION = 1;
    private static final int TYPE_APP_LOCK = 2;
    private static final int TYPE_NETWORKS = 3;
    private static final int TYPE_ACCOUNT_PRIVACY = 4;
    private static final int TYPE_FOOTER = 5;

    /** What the cards' buttons ask the screen to do. */
    public interface Callbacks {
        void onViewPreviousReportClicked();

        void onAppLockClicked(boolean lastWeek);

        void onShareCardClicked(boolean interacted);

        void onFentaRelClicked(boolean lastWeek);

        void onAccountPrivacyClicked(boolean lastWeek);
    }

    private final Callbacks callbacks;
    private final AsyncListDiffer<ReportItem> differ = new AsyncListDiffer<>(this, new ReportItemDiffCallback());

    public ReportsAdapter(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void updateReports(List<ReportItem> reports) {
        differ.submitList(reports);
    }

    /** The item at the position; null for a position outside the list (no card shown there). */
    public ReportItem getItem(int position) {
        List<ReportItem> items = differ.getCurrentList();
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /** Whether the footer still offers the previous week's report. */
    public boolean hasMoreReports() {
        for (ReportItem item : differ.getCurrentList()) {
            if (item instanceof DateRangeReportItem && ((DateRangeReportItem) item).isExpanded()) {
                return true;
            }
        }
        return false;
    }

    /** The position of the footer, after the report cards; 0 while there is none. */
    public int getReportCount() {
        List<ReportItem> items = differ.getCurrentList();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof DateRangeReportItem) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return differ.getCurrentList().size();
    }

    @Override
    public int getItemViewType(int position) {
        ReportItem item = differ.getCurrentList().get(position);
        if (item instanceof ReportGraphItem) return TYPE_MALWARE;
        if (item instanceof ReportSummary) return TYPE_WEB_PROTECTION;
        if (item instanceof AppLockItem) return TYPE_APP_LOCK;
        if (item instanceof ReportCountsItem) return TYPE_NETWORKS;
        if (item instanceof AccountPrivacyItem) return TYPE_ACCOUNT_PRIVACY;
        return TYPE_FOOTER;
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewBinding binding;
        switch (viewType) {
            case TYPE_MALWARE:
            case TYPE_WEB_PROTECTION:
                binding = ReportsGenericGraphBinding.inflate(inflater, parent, false);
                break;
            case TYPE_APP_LOCK:
                binding = ReportsApplockCardBinding.inflate(inflater, parent, false);
                break;
            case TYPE_NETWORKS:
                binding = ReportsNetworkCardBinding.inflate(inflater, parent, false);
                break;
            case TYPE_ACCOUNT_PRIVACY:
                binding = ReportsCardAccountPrivacyBinding.inflate(inflater, parent, false);
                break;
            default:
                binding = ReportsCardFooterBinding.inflate(inflater, parent, false);
                break;
        }
        return new CardHolder(binding);
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        ReportItem item = differ.getCurrentList().get(position);
        Context context = holder.itemView.getContext();
        if (holder.binding instanceof ReportsGenericGraphBinding) {
            bindGraph((ReportsGenericGraphBinding) holder.binding, item, context);
        } else if (holder.binding instanceof ReportsApplockCardBinding) {
            AppLockItem appLock = (AppLockItem) item;
            ReportsApplockCardBinding binding = (ReportsApplockCardBinding) holder.binding;
            binding.reportsCardTitle.setText(R.string.reports_applock_title);
            binding.reportsCardDesc.setText(context.getString(R.string.reports_applock_desc, appLock.getLockedCount(), appLock.getUnlockedCount()));
            binding.reportsUnlocksSucceeded.setText(context.getString(R.string.reports_applock_unlocks_succeeded, appLock.getTotalApps()));
            binding.reportsUnlocksFailed.setText(context.getString(R.string.reports_applock_unlocks_failed, appLock.getProtectedApps()));
            binding.reportsApplockCta.setOnClickListener(v -> callbacks.onAppLockClicked(appLock.isEnabled()));
        } else if (holder.binding instanceof ReportsNetworkCardBinding) {
            ReportCountsItem counts = (ReportCountsItem) item;
            ReportsNetworkCardBinding binding = (ReportsNetworkCardBinding) holder.binding;
            binding.cardTitle.setText(R.string.reports_networks_title);
            binding.networkDescription.setText(context.getString(R.string.reports_networks_total, counts.getWiFiTotal()));
            binding.networkUnsecured.setText(context.getString(R.string.reports_networks_unsecured, counts.getWiFiUnsecured()));
        } else if (holder.binding instanceof ReportsCardAccountPrivacyBinding) {
            AccountPrivacyItem privacy = (AccountPrivacyItem) item;
            ReportsCardAccountPrivacyBinding binding = (ReportsCardAccountPrivacyBinding) holder.binding;
            binding.reportsCardTitle.setText(R.string.reports_account_privacy_title);
            binding.reportsApAccounts.setText(context.getString(R.string.reports_account_privacy_accounts, privacy.getWarnings()));
            binding.reportsApBreachesFound.setText(context.getString(R.string.reports_account_privacy_breaches_found, privacy.getThreats()));
            binding.reportsApBreachesSolved.setText(context.getString(R.string.reports_account_privacy_breaches_solved, privacy.getIssues()));
            binding.reportsApEmptyCta.setOnClickListener(v -> callbacks.onAccountPrivacyClicked(privacy.isEnabled()));
        } else {
            bindFooter((ReportsCardFooterBinding) holder.binding, (DateRangeReportItem) item, context);
        }
    }

    private void bindGraph(ReportsGenericGraphBinding binding, ReportItem item, Context context) {
        CountsProvider counts = (CountsProvider) item;
        boolean malware = item instanceof ReportGraphItem;
        binding.genericCardTitle.setText(malware ? R.string.reports_malware_title : R.string.reports_web_protection_title);
        binding.genericCardTotalScanned.setText(context.getString(R.string.reports_total_scanned, CountFormatter.INSTANCE.formatCount(counts.getThreatCount())));
        binding.genericCardTotalDetected.setText(context.getString(R.string.reports_total_detected, CountFormatter.INSTANCE.formatCount(counts.getBlockedCount())));
        boolean noDetections = counts.getBlockedCount() == 0;
        binding.noDetectionsLabel.setVisibility(noDetections ? View.VISIBLE : View.GONE);
        binding.noDetectionsLabel.setText(context.getString(R.string.reports_days_without_detections, counts.getScanCount()));
        binding.chart.setDays(malware ? ((ReportGraphItem) item).getDayGraphs() : ((ReportSummary) item).getBars());
        double change = malware ? ((ReportGraphItem) item).getPercentChange() : ((ReportSummary) item).getThreatRatio();
        boolean up = malware ? ((ReportGraphItem) item).hasDayGraphsFlag() : ((ReportSummary) item).isThreatsIncreased();
        binding.vsTitle.setText(R.string.reports_vs_previous);
        binding.vsTotal.setText(context.getString(up ? R.string.reports_vs_up : R.string.reports_vs_down, RoundingUtils.roundTo(change, 1)));
        binding.vsDetected.setText(context.getString(R.string.reports_total_detected, CountFormatter.INSTANCE.formatCount(counts.getBlockedCount())));
        if (!malware) {
            boolean lastWeek = ((ReportSummary) item).isEnabled();
            binding.getRoot().setOnClickListener(v -> callbacks.onFentaRelClicked(lastWeek));
        } else {
            binding.getRoot().setOnClickListener(null);
        }
    }

    private void bindFooter(ReportsCardFooterBinding binding, DateRangeReportItem item, Context context) {
        boolean more = item.isExpanded();
        binding.reportsHeaderPrevReport.setVisibility(more ? View.VISIBLE : View.GONE);
        binding.reportsHeaderPrevReport.setText(context.getString(R.string.reports_previous_report, item.formatRange(context)));
        binding.reportsFooterSeePrevious.setVisibility(more ? View.VISIBLE : View.GONE);
        binding.reportsFooterSeePrevious.setText(R.string.reports_see_previous);
        binding.reportsFooterSeePrevious.setOnClickListener(v -> callbacks.onViewPreviousReportClicked());
        boolean share = item.isShareAllowed();
        binding.cardShareInFooter.getRoot().setVisibility(share ? View.VISIBLE : View.GONE);
        binding.cardShareInFooter.titleTv.setText(R.string.reports_share_title);
        binding.cardShareInFooter.subtitleTv.setText(R.string.share_reminder_content);
        binding.cardShareInFooter.btnShare.setText(R.string.reports_share_button);
        binding.cardShareInFooter.btnDismiss.setText(R.string.reports_share_dismiss);
        binding.cardShareInFooter.btnShare.setOnClickListener(v -> callbacks.onShareCardClicked(true));
        binding.cardShareInFooter.btnDismiss.setOnClickListener(v -> callbacks.onShareCardClicked(false));
    }

    static final class CardHolder extends RecyclerView.ViewHolder {
        final ViewBinding binding;

        CardHolder(ViewBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
