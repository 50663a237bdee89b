package app.accountprivacy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.chilisecurity.security.R;

import accountprivacy.AccountPrivacyData;
import accountvalidation.AccountValidationViewModel;
import app.accounts.AccountsManager;
import app.cards3.ResourceTextFormatter;
import app.ui.binding.HelpDialogBinding;
import confirmaccount.ConfirmAccountViewModel;
import fentarel.ConsumableEvent;
import leaks.LeakBindingUtils;
import onboarding.FirstUseViewModel;

/**
 * The account privacy dialog that adds an address and validates it, one step at a time: the
 * offer to monitor the signed-in address (first use), typing an address to add, and typing the
 * code the address was sent. Each step is a BaseInputViewModel; its result moves the dialog on.
 */
public class AccountValidationDialog extends DialogFragment {
    private static final String TAG = "account_validation";
    private static final String KEY_TRIGGER = "trigger";
    private static final String KEY_EMAIL = "email";

    private HelpDialogBinding binding;
    private LiveData<ConsumableEvent<LeakBindingUtils.ScanResult2>> results;
    private final Observer<ConsumableEvent<LeakBindingUtils.ScanResult2>> resultObserver = this::onResult;

    /** Trigger 0 offers to monitor the address (the signed-in one); else validates it, adding it first when it is not monitored yet. */
    public static void show(FragmentManager fm, int trigger, String email) {
        Bundle args = new Bundle();
        args.putInt(KEY_TRIGGER, trigger);
        args.putString(KEY_EMAIL, email);
        showWith(fm, args);
    }

    /** Opens on typing an address to add. */
    public static void showForTrigger(FragmentManager fm, int trigger) {
        Bundle args = new Bundle();
        args.putInt(KEY_TRIGGER, trigger);
        showWith(fm, args);
    }

    public static void dismissDialog(FragmentManager fm) {
        Fragment dialog = fm.findFragmentByTag(TAG);
        if (dialog instanceof DialogFragment) {
            ((DialogFragment) dialog).dismissAllowingStateLoss();
        }
    }

    private static void showWith(FragmentManager fm, Bundle args) {
        if (fm.findFragmentByTag(TAG) != null) {
            return;
        }
        AccountValidationDialog dialog = new AccountValidationDialog();
        dialog.setArguments(args);
        dialog.show(fm, TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_account_validation, container, false);
        String email = requireArguments().getString(KEY_EMAIL);
        if (email == null) {
            showStep(ConfirmAccountViewModel.class, null);
        } else if (requireArguments().getInt(KEY_TRIGGER) == 0) {
            showStep(FirstUseViewModel.class, email);
        } else {
            validate(email);
        }
        return binding.getRoot();
    }

    private BaseInputViewModel showStep(Class<? extends BaseInputViewModel> step, String email) {
        BaseInputViewModel viewModel = new ViewModelProvider(this, new BaseInputViewModel.InputViewModelFactory(
                AccountsManager.instance, new ResourceTextFormatter(), email)).get(step.getName() + ":" + email, step);
        if (results != null) {
            results.removeObserver(resultObserver);
        }
        results = viewModel.isActionable();
        results.observe(this, resultObserver);
        binding.setViewModel(viewModel);
        binding.executePendingBindings();
        return viewModel;
    }

    /** The code step for a monitored address; one that is not monitored yet is added first. */
    private void validate(String email) {
        AccountPrivacyData account = null;
        if (AccountsManager.instance.getAccounts() != null) {
            for (AccountPrivacyData candidate : AccountsManager.instance.getAccounts()) {
                if (email.equals(candidate.getUsername())) {
                    account = candidate;
                }
            }
        }
        if (account != null && Boolean.TRUE.equals(account.getOptedOut())) {
            showStep(AccountValidationViewModel.class, email);
        } else {
            showStep(ConfirmAccountViewModel.class, email).onEditorDone();
        }
    }

    private void onResult(ConsumableEvent<LeakBindingUtils.ScanResult2> event) {
        if (event.isConsumed()) {
            return;
        }
        LeakBindingUtils.ScanResult2 result = event.consume();
        switch (result.getType()) {
            case 1: {
                // an address to validate: the one given, or the dialog's own
                AccountPrivacyData account = (AccountPrivacyData) result.getPayload();
                validate(account != null ? account.getUsername() : requireArguments().getString(KEY_EMAIL));
                break;
            }
            default:
                // 0: not now; 5: validated
                dismissAllowingStateLoss();
                break;
        }
    }
}
