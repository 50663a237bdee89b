/*
 * Backs a dialog for one account's email. The constructor fills the inherited texts from string
 * resources and shows the content only when the account is not opted in. loadData asks
 * AccountsManager to remove the address and shows progress until one of the two callbacks runs;
 * success publishes a one-shot command and failure sets a readable error. The Factory passes in
 * the formatter and the account, because the constructor takes arguments.
 */
package app.accountprivacy;

import android.view.View;

import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.chilisecurity.security.R;

import java.util.Collection;

import accountprivacy.AccountPrivacyData;
import app.accounts.LeakErrorMapper;
import app.cards3.TextFormatter;
import app.features.Command;
import app.features.FeatureError;
import app.accounts.AccountsManager;
import fentarel.ConsumableEvent;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ValidateAccountViewModel extends BaseEmailViewModel {

    /**
     * Starts hidden; returned as the progress visibility and switched on and off around the
     * removal call.
     */
    protected ObservableInt loading = new ObservableInt(View.GONE);

    private final AccountPrivacyData account;

    /**
     * Keeps the last mapped error; a later success does not clear it.
     */
    private ObservableField<String> errorMessage
            = new ObservableField<>();

    ValidateAccountViewModel(TextFormatter stringProvider,
                             AccountPrivacyData account) {
        super(stringProvider, account.getUsername());
        this.account = account;

        buttonText = stringProvider.getString(R.string.ap_dialog_validate_acc_description_content);
        secondaryText = stringProvider.getString(R.string.validate);
        description = stringProvider.getString(R.string.not_validated);
        subtitle = stringProvider.getString(R.string.validate_account);
        title = stringProvider.getString(R.string.ap_delete_account_button);
        contentVisibility.set(!account.getOptedIn() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isActionable() {
        return true;
    }

    @Override
    public void loadData() {
        loading.set(View.VISIBLE);
        // Kotlin function objects wrap the two callbacks, each returning Unit.INSTANCE. Either
        // path sets loading back to GONE.
        AccountsManager.instance.removeAccount(email,
                new Function1<Collection<AccountPrivacyData>, Unit>() {
                    @Override
                    public Unit invoke(Collection<AccountPrivacyData> accounts) {
                        onAccountsLoaded(accounts);
                        return Unit.INSTANCE;
                    }
                }, new Function1<FeatureError<? extends Command>, Unit>() {
                    @Override
                    public Unit invoke(FeatureError<? extends Command> evroVioResponseError) {
                        onError(evroVioResponseError);
                        return Unit.INSTANCE;
                    }
                });
    }

    @Override
    public void onAccountsLoaded(Collection<AccountPrivacyData> accounts) {
        loading.set(View.GONE);
        // 6 is the code that AccountPrivacyFragment.handleCommand maps to tracking and rescanning;
        // the accounts passed in are not used.
        result.setValue(new ConsumableEvent<>(6));
    }

    @Override
    public void onError(FeatureError<? extends Command> error) {
        loading.set(View.GONE);
        // A null mapping leaves any earlier message unchanged.
        String displayError = LeakErrorMapper.INSTANCE.getErrorMessage(error);
        if (null != displayError) {
            errorMessage.set(displayError);
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }

    @Override
    public ObservableInt getProgressVisibility() {
        return loading;
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        private TextFormatter stringProvider;
        private AccountPrivacyData account;

        Factory(final TextFormatter stringProvider,
                AccountPrivacyData account) {
            this.account = account;
            this.stringProvider = stringProvider;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new ValidateAccountViewModel(stringProvider, account);
        }
    }
}
