/*
 * Backs a first-use dialog: the constructor fills the title, description, helper and button texts
 * and then fetches the account list. On success, saveAccounts stores and republishes the accounts,
 * and selectPrimaryAccount picks the one whose username equals the current input. onEditorDone
 * then emits a one-time result event that carries that account, or null when none was picked or
 * the picked one has opted out.
 */
package onboarding;

import android.view.View;

import androidx.annotation.NonNull;

import com.lantavia.security.AppConfig;
import com.chilisecurity.security.R;

import java.util.Collection;
import java.util.List;

import app.accountprivacy.BaseInputViewModel;
import accountprivacy.AccountPrivacyData;
import app.accounts.AccountRepository;
import app.accounts.AccountsManager;
import app.features.Command;
import app.features.FeatureError;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import leaks.LeakBindingUtils;
import app.attrs.AppServices;
import app.cards3.TextFormatter;
import time.Clock;
import fentarel.ConsumableEvent;

public class FirstUseViewModel extends BaseInputViewModel {

    private AccountPrivacyData selectedAccount;

    public FirstUseViewModel(@NonNull AccountRepository accountRepository,
                             @NonNull TextFormatter stringProvider,
                             @NonNull String firstUseAddress) {

        super(accountRepository, stringProvider, firstUseAddress);

        text.set(this.stringProvider.getString(R.string.ap_first_use_dialog_title));

        // The company name is substituted first and String.format then fills in the address, so
        // the resource must still hold a format specifier after that step; without one the address
        // is dropped.
        String message = this.stringProvider.formatOnePlaceholder(
                R.string.ap_first_use_dialog_description, "company_name", R.string.company_name);

        message = String.format(message, firstUseAddress);
        helperText.set(message);

        // errorText is reused for the get-started label, shown only when
        // AppConfig.hasAccountVisible is true; in that case the action button reads btn_text_nn
        // instead of button_got_it.
        boolean hasAccount = AppConfig.hasAccountVisible;
        errorText.set(this.stringProvider.getString(R.string.ap_get_started));
        errorVisibility.set(!hasAccount ? View.GONE : View.VISIBLE);
        actionText.set(this.stringProvider.getString(hasAccount ? R.string.btn_text_nn : R.string.button_got_it));


        AccountsManager.instance.fetchAccountList(new Function1<List<AccountPrivacyData>, Unit>() {
            @Override
            public Unit invoke(final List<AccountPrivacyData> accounts) {
                saveAccounts(accounts);
                return Unit.INSTANCE;
            }
        }, new Function1<FeatureError<? extends Command>, Unit>() {
            @Override
            public Unit invoke(final FeatureError<? extends Command> evroVioResponseError) {
                return Unit.INSTANCE;
            }
        }, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    protected void onTextEdited() {

    }

    @Override
    public void onEditorDone() {
        ConsumableEvent<LeakBindingUtils.ScanResult2> event;
        // Both branches use code 1; the account is dropped to null when nothing matched the input
        // or the matched account has opted out.
        if (selectedAccount != null && !selectedAccount.getOptedOut()) {
            event = new ConsumableEvent<>(new LeakBindingUtils.ScanResult2<>(1, selectedAccount));
        }
        else {
            event = new ConsumableEvent<>(new LeakBindingUtils.ScanResult2<>(1, null));
        }
        resultEvent.setValue(event);
    }

    public void saveAccounts(List<AccountPrivacyData> accounts) {
        AccountsManager accountsManager = AccountsManager.instance;
        accountsManager.persistAccounts(accounts);
        accountsManager.publishAccounts(accounts);
        AppServices.getInstance().setLastSyncTime(Clock.now());
        // The selection is made from getAccounts after loadFromStorage, not from the fetched list
        // passed in.
        accountsManager.loadFromStorage();

        selectPrimaryAccount(accountsManager.getAccounts());
    }

    public void selectPrimaryAccount(Collection<AccountPrivacyData> accounts) {
        // The first username equal to currentText wins, using the text as it is when the fetch
        // returns; with no match, any earlier selection is left unchanged.
        for (AccountPrivacyData account : accounts) {
            if (account.getUsername().equals(currentText)) {
                selectedAccount = account;
                break;
            }
        }
    }
}
