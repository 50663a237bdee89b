package app.accountprivacy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.chilisecurity.security.R;

import java.io.Serializable;

import accountprivacy.AccountPrivacyData;
import accountprivacy.PrivacyLeak;
import app.cards3.ResourceTextFormatter;
import app.cards3.TextFormatter;
import app.ui.binding.AccountDialogBinding;
import fentarel.ConsumableEvent;

/**
 * The account privacy dialog about one monitored address (validate it or stop monitoring it) or
 * one of its leaks (mark it secured). Its BaseEmailViewModel's results move it on.
 */
public class AccountPrivacyDialog extends DialogFragment {
    private static final String TAG = "account_privacy_dialog";
    private static final String KEY_ITEM = "item";

    private BaseEmailViewModel viewModel;

    /** The dialog about an address (AccountPrivacyData) or a leak (PrivacyLeak). */
    public static void show(FragmentManager fm, Serializable item) {
        if (fm.findFragmentByTag(TAG) != null) {
            return;
        }
        Bundle args = new Bundle();
        args.putSerializable(KEY_ITEM, item);
        AccountPrivacyDialog dialog = new AccountPrivacyDialog();
        dialog.setArguments(args);
        dialog.show(fm, TAG);
    }

    /** The dialog about an address. */
    public static void showDetails(FragmentManager fm, AccountPrivacyData account) {
        show(fm, account);
    }

    public static void dismissDialog(FragmentManager fm) {
        Fragment dialog = fm.findFragmentByTag(TAG);
        if (dialog instanceof DialogFragment) {
            ((DialogFragment) dialog).dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Serializable item = requireArguments().getSerializable(KEY_ITEM);
        TextFormatter stringProvider = new ResourceTextFormatter();
        if (item instanceof PrivacyLeak) {
            viewModel = new ViewModelProvider(this, new LeakViewModel.LeakViewModelFactory(stringProvider, (PrivacyLeak) item))
                    .get(LeakViewModel.class);
        } else {
            viewModel = new ViewModelProvider(this, new ValidateAccountViewModel.Factory(stringProvider, (AccountPrivacyData) item))
                    .get(ValidateAccountViewModel.class);
        }
        viewModel.getResult().observe(this, this::onResult);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AccountDialogBinding binding = DataBindingUtil.inflate(inflater, R.layout.dialog_account_privacy, container, false);
        binding.setViewModel(viewModel);
        binding.executePendingBindings();
        return binding.getRoot();
    }

    private void onResult(ConsumableEvent<Integer> event) {
        if (event.isConsumed()) {
            return;
        }
        switch (event.consume()) {
            case 2:
                // validate the address: the code step
                dismissAllowingStateLoss();
                AccountValidationDialog.show(getParentFragmentManager(), 1, viewModel.getEmail());
                break;
            case 3: {
                // the leak is secured: the leaks screen checks it with the cloud (after a moment to undo)
                Fragment leaksScreen = getParentFragment();
                if (leaksScreen instanceof AccountLeaksFragment) {
                    ((AccountLeaksFragment) leaksScreen).getViewModel()
                            .scheduleLeakCheck((PrivacyLeak) requireArguments().getSerializable(KEY_ITEM));
                }
                dismissAllowingStateLoss();
                break;
            }
            case 4:
                // stop monitoring the address
                viewModel.loadData();
                break;
            default:
                // 0: not now; 6: done
                dismissAllowingStateLoss();
                break;
        }
    }
}
