package autopilotinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import app.cards3.CardFragment;
import app.dashboard.card.CardViewModel;
import app.ui.binding.UpsellCardBinding;

import com.chilisecurity.security.R;

import dashboard.AutopilotDialogFragment;

/**
 * The autopilot's introduction (CARD_AUTOPILOT_INFO, shown once after onboarding): what the
 * autopilot cards below it are; "learn more" explains it, either button puts the card away for good.
 */
public class AutopilotInfoCardFragment extends CardFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UpsellCardBinding binding = DataBindingUtil.inflate(inflater, R.layout.card_action, container, false);
        binding.setViewModel(new CardViewModel(R.drawable.config_account_illustration, R.drawable.fentarel_green, getString(R.string.autopilot_info_title),
                getString(R.string.autopilot_info_content), getString(R.string.learn_more)) {
            @Override
            public void onPrimaryAction() {
                AutopilotDialogFragment.show(getParentFragmentManager(), getActivity());
                onCardDismissed(true);
            }

            @Override
            public void onDismiss() {
                onCardDismissed(true);
            }
        });
        return binding.getRoot();
    }
}
