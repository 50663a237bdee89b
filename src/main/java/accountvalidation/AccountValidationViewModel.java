/*
 * Handles entering and confirming a validation code for the account passed as emailAccount. The
 * constructor fills the observable texts, limits input to six alphanumeric characters and starts
 * with the action disabled. The button calls submitCode to request a fresh code. The editor-done
 * path confirms the typed code, and each success callback starts the next step: checkValidation,
 * loadAccounts, onAccountsLoaded, then onValidationSucceeded. A failed request at any step goes to
 * showError.
 */
package accountvalidation;

import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import app.features.Command;
import app.features.FeatureError;
import app.accountprivacy.BaseInputViewModel;
import app.accounts.AccountRepository;
import app.accounts.AccountsManager;
import app.accounts.LeakErrorMapper;
import app.attrs.AppServices;
import app.cards3.TextFormatter;
import accountprivacy.AccountPrivacyData;
import adapters.ViewUtils;
import kotlin.Unit;
import leaks.LeakBindingUtils;
import time.Clock;
import fentarel.ConsumableEvent;

import com.lantavia.security.material.EditTextWithButton;
import com.chilisecurity.security.R;

import java.util.Collection;
import java.util.List;

public class AccountValidationViewModel extends BaseInputViewModel {

    private String enteredText;

    public AccountValidationViewModel(AccountRepository accountRepository, TextFormatter stringProvider, String emailAccount) {
        super(accountRepository, stringProvider, null);
        this.enteredText = emailAccount;

        text.set(stringProvider.getString(R.string.validate_account));
        helperText.set(stringProvider.format(R.string.ap_validate_account_dialog_description, enteredText));
        errorText.set(stringProvider.getString(R.string.validate));
        actionText.set(stringProvider.getString(R.string.btn_text_nn));

        description.set(stringProvider.getString(R.string.ap_validation_account_tip));
        clearVisibility.set(View.VISIBLE);
        title2 = stringProvider.getString(R.string.validation_code);
        selectionIndex = 4272;
        // With the check in onTextEdited, codes of four to six characters enable the action:
        // "AB12" enables it, and "AB1" does not.
        maxLength = 6;
        inputFilters.set(new InputFilter[]{new ViewUtils.AlphanumericFilter()});

        enabled.set(false);
    }

    @Override
    public void onEditorDone(){
        // Shown while the confirmation runs; onValidationSucceeded or showError hides it again.
        helperVisibility.set(View.VISIBLE);

        AccountsManager.instance.confirmCode( enteredText, currentText,
                //on success
                () -> {
                    checkValidation();
                    return Unit.INSTANCE;
                },
                //on error
                (f) -> {
                    showError(f);
                    return Unit.INSTANCE;
                }
        );
    }

    @Override
    protected void onTextEdited() {
        // Each edit restores the neutral tip and background, which clears the message and red tint
        // left by showError. It also re-checks the four-character minimum.
        description.set(stringProvider.getString(R.string.ap_validation_account_tip));
        backgroundColor.set(R.color.obsidian40);
        enabled.set(currentText.length() >= 4);
    }

    public void onAccountsLoaded(List<AccountPrivacyData> data) {

        AccountsManager instance = AccountsManager.instance;
        // Storage, sync time and the scan service are updated before the repository's accounts are
        // published and reloaded, and only then is success reported. The scan service is reset
        // before it receives the new list.
        instance.persistAccounts(data);
        AppServices.getSettings().setLastSyncTime(Clock.now());
        AppServices.getScanService().reset();
        AppServices.getScanService().updateAccounts(data);
        instance.publishAccounts(repository.getAccounts());
        instance.loadFromStorage();
        onValidationSucceeded(repository.getAccounts());
    }


    public void onValidationSucceeded(Collection<AccountPrivacyData> accounts) {
        // Signals the end of the flow through resultEvent and hides the helper.
        resultEvent.setValue(new ConsumableEvent<>(new LeakBindingUtils.ScanResult2<>(5)));
        helperVisibility.set(View.GONE);
    }

    public void showError(FeatureError<? extends Command> error ) {
        helperVisibility.set(View.GONE);
        backgroundColor.set(R.color.pastel_red);

        // When the mapper yields null, the previous description stays, so only the background
        // colour shows the failure.
        String translated = LeakErrorMapper.INSTANCE.getErrorMessage(error);

        if (translated != null) {
            description.set(translated);
            // A stop-command action error also switches the text colour; submitCode sets it back.
            if (
                    (error instanceof FeatureError.ActionError)
                            && ((FeatureError.ActionError) (error)).getName() instanceof Command.StopCommand
            ) {
                textColor.set(R.integer.styleable_text_type);
            }
        }
    }

    void   submitCode( EditText input){
        helperVisibility.set(View.VISIBLE);
        textColor.set(R.integer.styleable_none_type);
        AccountsManager.instance.requestCode( enteredText,
                () -> {
                    hideProgress();
                    return Unit.INSTANCE;
                },
                (f) -> {
                    showError(f);
                    return Unit.INSTANCE;
                }
        );
        // The field is cleared at once rather than in a callback, so the typed text is dropped
        // whether or not the request succeeds.
        input.setText("");
    }

    /**
     * The cast requires the bound model to be an AccountValidationViewModel; any other
     * BaseInputViewModel raises ClassCastException.
     */
    private static void submitCodeFromButton(BaseInputViewModel base, EditTextWithButton input, View v) {
        ( (AccountValidationViewModel) base).submitCode(input);
    }

    public static void bindClickListener(EditTextWithButton editText, BaseInputViewModel baseModel) {
        editText.setOnClickButtonListener(v -> submitCodeFromButton(baseModel, editText, v) );
    }

    public void loadAccounts(){
        AccountsManager.instance.fetchAccountList(
                //on success
                (data) -> {
                    onAccountsLoaded(data);
                    return Unit.INSTANCE;
                },
                //on error
                (f) -> {
                    showError(f);
                    return Unit.INSTANCE;
                },
                () -> {
                    return Unit.INSTANCE;
                }
        );
    }

    public void checkValidation(){
        // In this file it runs only after a confirmed code; a successful sync continues with
        // loadAccounts.
        AccountsManager.instance.requestSync( false,
                //on success
                () -> {
                    loadAccounts();
                    return Unit.INSTANCE;
                },
                //on error
                (f) -> {
                    showError(f);
                    return Unit.INSTANCE;
                }
        );
    }

    public void hideProgress(){
        helperVisibility.set(View.GONE);
    }
}
