package app.accountprivacy;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chilisecurity.security.R;
import com.lantavia.security.material.ScreensRepository;

import accountprivacy.AccountPrivacyData;
import accountprivacy.PrivacyLeak;
import app.accounts.AccountsManager;
import app.cards3.ResourceTextFormatter;
import app.dashboard2.ToolbarFragment;
import fentarel.ConsumableEvent;
import leaks.LeakBindingUtils;

/**
 * The account details screen (ACCOUNT_PRIVACY_DETAILS): one monitored address and its leaks. A
 * tap on a leak to solve opens the leak's dialog; an address no longer monitored goes back.
 */
public class AccountLeaksFragment extends ToolbarFragment {
    /** The feature id ScreensRepository maps to the ACCOUNT_PRIVACY_DETAILS tag. */
    public static final int detailsId = R.id.feature_account_privacy_details;
    private static final String TAG = "ACCOUNT_PRIVACY_DETAILS";

    private LeaksViewModel viewModel;

    /** The screen for the account the intent carries (under AccountPrivacyData's simple name). */
    public static ToolbarFragment getOrCreate(Intent data, FragmentManager fragmentManager) {
        ToolbarFragment fragment = (ToolbarFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new AccountLeaksFragment();
            fragment.setArguments(data.getExtras());
        }
        return fragment;
    }

    @Override
    public String getScreenTitle() {
        return TAG;
    }

    LeaksViewModel getViewModel() {
        return viewModel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountPrivacyData account = (AccountPrivacyData) requireArguments()
                .getSerializable(AccountPrivacyData.class.getSimpleName());
        viewModel = new ViewModelProvider(this, new LeaksViewModel.Factory(AccountsManager.instance,
                new ResourceTextFormatter(), account)).get(LeaksViewModel.class);
        viewModel.getLeakEvents().observe(this, this::onLeakEvent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_account_leaks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        AccountPrivacyData account = (AccountPrivacyData) requireArguments()
                .getSerializable(AccountPrivacyData.class.getSimpleName());
        ((TextView) view.findViewById(R.id.item_email)).setText(account.getUsername());
        ((TextView) view.findViewById(R.id.leaks_summary)).setText(viewModel.getSummary());
        RecyclerView leaks = view.findViewById(R.id.leaks_recycler_view);
        leaks.setLayoutManager(new LinearLayoutManager(getContext()));
        leaks.setAdapter(viewModel.getAdapter());
        return view;
    }

    private void onLeakEvent(ConsumableEvent<LeakBindingUtils.ScanResult2<PrivacyLeak>> event) {
        if (event.isConsumed()) {
            return;
        }
        LeakBindingUtils.ScanResult2<PrivacyLeak> result = event.consume();
        if (result.getType() == 2) {
            AccountPrivacyDialog.show(getChildFragmentManager(), result.getPayload());
        } else if (result.getType() == 3) {
            // the address is no longer monitored
            ScreensRepository.Companion.getInstance().navigateBack();
        }
    }
}
