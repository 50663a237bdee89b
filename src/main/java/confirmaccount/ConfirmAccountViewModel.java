package confirmaccount;

import android.text.InputType;
import android.view.View;

import com.chilisecurity.security.R;

import java.util.Collection;

import accountprivacy.AccountPrivacyData;
import app.accountprivacy.BaseInputViewModel;
import app.accounts.AccountRepository;
import app.accounts.AccountsManager;
import app.accounts.LeakErrorMapper;
import app.cards3.TextFormatter;
import app.features.Command;
import app.features.FeatureError;
import fentarel.ConsumableEvent;
import kotlin.Unit;
import leaks.LeakBindingUtils;

/**
 * The step of the account privacy dialog where an address is typed (or given) to be monitored.
 * Done adds it; once added, result 1 hands on the added account for its validation.
 */
public class ConfirmAccountViewModel extends BaseInputViewModel {

    public ConfirmAccountViewModel(AccountRepository repository, TextFormatter stringProvider, String email) {
        super(repository, stringProvider, email);
        text.set(stringProvider.getString(R.string.add_account));
        helperText.set(stringProvider.getString(R.string.ap_add_account_description));
        errorText.set(stringProvider.getString(R.string.add_account));
        actionText.set(stringProvider.getString(R.string.btn_text_nn));
        title2 = stringProvider.getString(R.string.ap_email_hint);
        selectionIndex = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        clearVisibility.set(View.VISIBLE);
        enabled.set(currentText != null && !currentText.isEmpty());
    }

    @Override
    protected void onTextEdited() {
        description.set(null);
        backgroundColor.set(R.color.obsidian40);
        enabled.set(!currentText.isEmpty());
    }

    /** Adds the address; the account privacy module refuses one that is no address. */
    @Override
    public void onEditorDone() {
        final String email = currentText == null ? "" : currentText.trim();
        helperVisibility.set(View.VISIBLE);
        AccountsManager.instance.fetchAccounts(email, accounts -> {
            onAdded(email, accounts);
            return Unit.INSTANCE;
        }, error -> {
            showError(error);
            return Unit.INSTANCE;
        });
    }

    private void onAdded(String email, Collection<AccountPrivacyData> accounts) {
        helperVisibility.set(View.GONE);
        AccountPrivacyData added = null;
        for (AccountPrivacyData account : accounts) {
            if (email.equals(account.getUsername())) {
                added = account;
            }
        }
        resultEvent.setValue(new ConsumableEvent<>(new LeakBindingUtils.ScanResult2<>(1, added)));
    }

    private void showError(FeatureError<? extends Command> error) {
        helperVisibility.set(View.GONE);
        backgroundColor.set(R.color.pastel_red);
        String message = LeakErrorMapper.INSTANCE.getErrorMessage(error);
        if (message != null) {
            description.set(message);
        }
    }
}
