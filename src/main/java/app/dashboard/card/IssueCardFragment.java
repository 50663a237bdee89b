package app.dashboard.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import app.attrs.AppServices;
import app.cards3.CardFragment;
import app.common.ScanComponents;
import app.ui.binding.UpsellCardBinding;

import com.chilisecurity.security.R;
import com.lantavia.security.ec.AnalyticsTracker;
import com.lantavia.security.material.ScreensRepository;

/**
 * The device's open issues (IssuesCard): the malware scanner's (CARD_ISSUES_MS: no scan yet, or
 * real-time protection off) offers a scan of the device, web protection's (CARD_ISSUES_WP) opens
 * web protection. "Not now" puts both issue cards away until the dashboard's header brings them back.
 */
public class IssueCardFragment extends CardFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UpsellCardBinding binding = DataBindingUtil.inflate(inflater, R.layout.card_action, container, false);
        boolean scanner = "CARD_ISSUES_MS".equals(cardId);
        binding.setViewModel(new CardViewModel(
                scanner ? R.drawable.config_scan_illustration : R.drawable.config_fentarel_illustration,
                scanner ? R.drawable.malware_red : R.drawable.fentarel_red,
                getString(scanner ? R.string.issue_card_scanner_title : R.string.issue_card_web_title),
                getString(scanner ? R.string.issue_card_scanner_content : R.string.issue_card_web_content),
                getString(scanner ? R.string.issue_card_scanner_action : R.string.issue_card_web_action)) {
            @Override
            public void onPrimaryAction() {
                AnalyticsTracker.getInstance().trackEvent("dashboard", cardId, "interacted");
                if (scanner) {
                    ScanComponents.getController(requireContext()).startScan();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("source", "dashboard_card");
                    ScreensRepository.getInstance().pushTag("WEB_PROTECTION", bundle);
                }
            }

            @Override
            public void onDismiss() {
                AnalyticsTracker.getInstance().trackEvent("dashboard", cardId, "closed");
                AppServices.getDataSource().startScan();
            }
        });
        return binding.getRoot();
    }
}
